// Stand-in for the AppLovin SDK (not the real SDK): a zone banner view. loadNextAd serves the
// zone's next ad and shows its creative (tag "applovin_ad"); the ad counts as displayed once the
// view holding it is attached to a window. A tap is a click.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.AdScreen;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {

    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;
    private boolean displayed;
    private boolean destroyed;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.size = size;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        // Served by AdScreen.serveZone on the main thread with no network request. The size only
        // labels the creative here, whereas the real SDK requests an ad of that size.
        AdScreen.serveZone(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                if (destroyed) return;
                ad = received;
                displayed = false;
                removeAllViews();
                addView(AdScreen.creative(getContext(), "AppLovin banner " + size + " " + zoneId, v -> {
                    if (clickListener != null) clickListener.adClicked(received);
                }), new LayoutParams(-1, -1));
                if (loadListener != null) loadListener.adReceived(received);
                displayIfAttached();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!destroyed && loadListener != null) loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayIfAttached();
    }

    private void displayIfAttached() {
        if (ad != null && !displayed && isAttachedToWindow()) {
            displayed = true;
            if (displayListener != null) displayListener.adDisplayed(ad);
        }
    }
}
