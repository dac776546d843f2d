// Stand-in for Google Mobile Ads (not the real SDK): a banner view. loadAd serves the ad its markup
// holds on the main thread (empty markup: no fill). A loaded ad reports its impression once it is
// attached to a window; a tap on it opens the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(String markup) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (markup == null || markup.isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError("No fill: the ad markup is empty"));
                return;
            }
            TextView creative = new TextView(getContext());
            creative.setText(markup);
            addView(creative);
            loaded = true;
            adListener.onAdLoaded();
            reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (loaded && !impressed && adListener != null && isAttachedToWindow()) {
            impressed = true;
            adListener.onAdImpression();
        }
    }

    public void destroy() {
        loaded = false;
        adListener = null;
        removeAllViews();
    }
}
