/*
 * Factory contract that builds a WaterfallLoader for one ad unit and placement from a weakly held
 * activity, a tracking action, an optional banner size and an ad type.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public interface AdProviderFactory {
    @NotNull
    WaterfallLoader createAd(
            @NotNull String adUnitId,
            @NotNull String placementId,
            @NotNull WeakReference activity,
            @NotNull AdTrackingAction trackingAction,
            Banner.Size size,
            @NotNull AdType adType
    );
}
