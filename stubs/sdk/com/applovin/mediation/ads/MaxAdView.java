// Stand-in for the AppLovin MAX SDK (not the real SDK): a MAX banner view. loadAd runs the
// stand-in auction and shows the creative (tag "applovin_ad") inside the view; the impression is
// paid once the view with a loaded ad is attached to a window. While auto-refresh is on, a loaded
// view loads again every 30 s.
package com.applovin.mediation.ads;

import android.app.ActivityThread;
import android.widget.FrameLayout;

import com.applovin.impl.AdScreen;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {

    /**
     * Fixed at 30 s in this stub, whereas the real MAX SDK takes the banner refresh interval from
     * the ad unit's settings.
     */
    private static final long REFRESH_MILLIS = 30_000;

    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtras = new HashMap<>();
    private final Runnable refresh = this::loadAd;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private MaxAd ad;
    private boolean paid;
    private boolean autoRefresh = true;
    private boolean destroyed;

    // The app's MAX banner is built without a Context; the view lives in the application's.
    public MaxAdView(String adUnitId, MaxAdFormat adFormat) {
        super(ActivityThread.currentApplication());
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Stored but never read in this stub, so keys that the real MAX SDK acts on, such as adaptive
     * banner sizing, change nothing here.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /**
     * This stub only checks whether "amazon_ad_response" is set, which makes APS win the auction;
     * other keys change nothing here.
     */
    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public void loadAd() {
        removeCallbacks(refresh);
        MaxAuction.run(adUnitId, adFormat.toString(), localExtras, new MaxAuction.Result() {
            @Override
            public void loaded(MaxAd loaded) {
                if (destroyed) return;
                ad = loaded;
                paid = false;
                removeAllViews();
                addView(AdScreen.creative(getContext(), "MAX " + adFormat + " " + adUnitId + (placement == null ? "" : " @" + placement), v -> {
                    if (listener != null) listener.onAdClicked(loaded);
                }), new LayoutParams(-1, -1));
                if (listener != null) listener.onAdLoaded(loaded);
                payIfShown();
                scheduleRefresh();
            }

            @Override
            public void failed(MaxError error) {
                if (destroyed) return;
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
                scheduleRefresh();
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        removeCallbacks(refresh);
        removeAllViews();
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        payIfShown();
    }

    private void payIfShown() {
        if (ad != null && !paid && isAttachedToWindow()) {
            paid = true;
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }
    }

    private void scheduleRefresh() {
        removeCallbacks(refresh);
        if (autoRefresh && !destroyed && ad != null) {
            postDelayed(refresh, REFRESH_MILLIS);
        }
    }
}
