// Stand-in for the ironSource SDK (not the real SDK): the view of a demand-only banner. A load
// shows the creative (tag "ironsource_ad") inside it; the banner counts as shown once the loaded
// view is attached to a window. A tap on the creative is a click that leaves the app.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.impl.AdScreen;

public class ISDemandOnlyBannerLayout extends FrameLayout {

    private final String size;
    private ISDemandOnlyBannerListener listener;
    private String loadedInstanceId;
    private boolean shown;

    public ISDemandOnlyBannerLayout(Activity activity, String size) {
        super(activity);
        this.size = size;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    public void removeBannerListener() {
        listener = null;
    }

    /** The stand-in's load of instanceId (with its bid markup, or null), as IronSource asks for it. */
    public void load(String instanceId, String adm) {
        AdScreen.post(() -> {
            IronSourceError error = AdScreen.loadError(instanceId, adm);
            if (error != null) {
                if (listener != null) listener.onBannerAdLoadFailed(instanceId, error);
                return;
            }
            removeAllViews();
            addView(AdScreen.creative(getContext(), "ironSource banner " + size + " " + instanceId, v -> {
                if (listener != null) {
                    listener.onBannerAdClicked(instanceId);
                    listener.onBannerAdLeftApplication(instanceId);
                }
            }), new LayoutParams(-1, -1));
            loadedInstanceId = instanceId;
            shown = false;
            if (listener != null) listener.onBannerAdLoaded(instanceId);
            reportShown();
        });
    }

    public void destroy() {
        removeAllViews();
        loadedInstanceId = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }

    private void reportShown() {
        if (loadedInstanceId != null && !shown && isAttachedToWindow()) {
            shown = true;
            if (listener != null) listener.onBannerAdShown(loadedInstanceId);
        }
    }
}
