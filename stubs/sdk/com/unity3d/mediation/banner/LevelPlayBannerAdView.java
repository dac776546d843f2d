// Stand-in for the LevelPlay SDK (not the real SDK): a banner view of an ad unit. loadAd runs the
// stand-in auction (on the main thread) and shows the creative (tag "ironsource_ad"); a loaded ad
// is displayed, with its impression, once the view is attached to a window. A tap is a click
// that leaves the app. Unless paused, a loaded view loads again every 30 s.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.impl.AdScreen;

public class LevelPlayBannerAdView extends FrameLayout {

    /**
     * The refresh interval is fixed at 30 s here, while LevelPlay takes the banner refresh
     * interval from the ad unit's settings in its dashboard.
     */
    private static final long REFRESH_MILLIS = 30_000;

    private final String adUnitId;
    private final Config config;
    private final Runnable refresh = this::loadAd;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo adInfo;
    private boolean displayed;
    private boolean paused;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        removeCallbacks(refresh);
        AdScreen.post(() -> {
            if (destroyed) return;
            IronSourceError error = AdScreen.loadError(adUnitId, null);
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(new LevelPlayAdError(error.getErrorCode(), error.getErrorMessage()));
                return;
            }
            LevelPlayAdInfo loaded = new LevelPlayAdInfo(adUnitId, "banner", "banner", config.bidFloor);
            adInfo = loaded;
            displayed = false;
            removeAllViews();
            addView(AdScreen.creative(getContext(), "LevelPlay banner " + config.adSize + " " + adUnitId
                    + (config.placementName == null ? "" : " @" + config.placementName), v -> {
                if (listener != null) {
                    listener.onAdClicked(loaded);
                    listener.onAdLeftApplication(loaded);
                }
            }), new LayoutParams(-1, -1));
            if (listener != null) listener.onAdLoaded(loaded);
            displayIfAttached();
            scheduleRefresh();
        });
    }

    public void pauseAutoRefresh() {
        paused = true;
        removeCallbacks(refresh);
    }

    public void resumeAutoRefresh() {
        paused = false;
        scheduleRefresh();
    }

    public void destroy() {
        destroyed = true;
        removeCallbacks(refresh);
        removeAllViews();
        adInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayIfAttached();
    }

    private void displayIfAttached() {
        if (adInfo != null && !displayed && isAttachedToWindow()) {
            displayed = true;
            if (listener != null) listener.onAdDisplayed(adInfo);
            adInfo.reportImpression();
        }
    }

    private void scheduleRefresh() {
        removeCallbacks(refresh);
        if (!paused && !destroyed && adInfo != null) {
            postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    public static class Config {
        private final LevelPlayAdSize adSize;
        private final Double bidFloor;
        private final String placementName;

        private Config(Builder builder) {
            adSize = builder.adSize;
            bidFloor = builder.bidFloor;
            placementName = builder.placementName;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
            private Double bidFloor;
            private String placementName;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Builder setPlacementName(String placementName) {
                this.placementName = placementName;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
