// Stand-in for the ironSource Ads SDK (not the real SDK): a loaded bidding banner, showing its
// creative (tag "ironsource_ad"). It counts as shown once attached to a window; a tap is a click.
package com.unity3d.ironsourceads.banner;

import android.widget.FrameLayout;

import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.mediation.impl.AdScreen;

public class BannerAdView extends FrameLayout {

    private final AdInfo adInfo;
    private BannerAdViewListener listener;
    private boolean shown;

    BannerAdView(BannerAdRequest request) {
        super(request.context);
        adInfo = new AdInfo(request.instanceId, AdScreen.newId());
        addView(AdScreen.creative(request.context, "ironSource bidding banner " + request.size + " " + request.instanceId, v -> {
            if (listener != null) listener.onBannerAdClicked(this);
        }), new LayoutParams(-1, -1));
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setListener(BannerAdViewListener listener) {
        this.listener = listener;
        reportShown();
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }

    private void reportShown() {
        if (!shown && listener != null && isAttachedToWindow()) {
            shown = true;
            listener.onBannerAdShown(this);
        }
    }
}
