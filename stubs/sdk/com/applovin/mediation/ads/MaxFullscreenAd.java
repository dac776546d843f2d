// Stand-in for the AppLovin MAX SDK (not the real SDK; this class is the stand-in's own): what MAX
// interstitial and rewarded ads share. A loaded ad shows once, over the given activity.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.AdScreen;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

abstract class MaxFullscreenAd {

    private final String adUnitId;
    private final String format;
    private final Map<String, Object> localExtras = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * This stub only checks whether "amazon_ad_response" is set, which makes APS the winner; other
     * keys change nothing here.
     */
    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        // Unlike the real SDK, this makes no network request: the result comes on the main thread,
        // either as a fill or as the failure set in AdScreen.loadErrorCode or caused by a blank ad
        // unit.
        MaxAuction.run(adUnitId, format, localExtras, new MaxAuction.Result() {
            @Override
            public void loaded(MaxAd loaded) {
                if (destroyed) return;
                ad = loaded;
                if (listener != null) listener.onAdLoaded(loaded);
            }

            @Override
            public void failed(MaxError error) {
                if (!destroyed && listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void showAd(Activity activity) {
        showAd(null, activity);
    }

    public void showAd(String placement, Activity activity) {
        MaxAd shown = ad;
        if (shown == null) {
            if (listener != null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format, "AppLovin", 0), new MaxError(-24, "Ad not ready", adUnitId));
            }
            return;
        }
        ad = null;
        boolean onScreen = AdScreen.show(activity, "MAX " + format + " " + adUnitId + (placement == null ? "" : " @" + placement), new AdScreen.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(shown);
            }

            @Override
            public void closed() {
                onClosed(shown);
                if (listener != null) listener.onAdHidden(shown);
            }
        });
        if (!onScreen) {
            if (listener != null) listener.onAdDisplayFailed(shown, new MaxError(-23, "No activity to show the ad in", adUnitId));
            return;
        }
        if (listener != null) listener.onAdDisplayed(shown);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
    }

    /** Called when the user closes the ad, before onAdHidden. */
    void onClosed(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
