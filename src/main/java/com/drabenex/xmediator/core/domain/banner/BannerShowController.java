/*
 * Exposes a StateFlow of ViewVisibility for observers and creates a TrackedBanner for a given
 * Threshold.
 */
package com.drabenex.xmediator.core.domain.banner;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

public interface BannerShowController {
    @NotNull
    StateFlow<ViewVisibility> getBeingShownFlow();
    @NotNull
    TrackedBanner createBanner(@NotNull Threshold threshold);
}
