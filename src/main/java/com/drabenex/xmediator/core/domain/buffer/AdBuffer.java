/*
 * Contract for loading an ad into a buffer for a placement and instance. It takes a weakly held
 * activity, custom properties, an opportunity state, test and callback flags, and a
 * FullscreenCallback.
 */
package com.drabenex.xmediator.core.domain.buffer;

import com.drabenex.xmediator.core.api.entities.CustomProperties;
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenCallback;
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityState;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public interface AdBuffer {
    Object loadIntoBuffer(
            @NotNull String placementId,
            @NotNull String instanceId,
            @NotNull AdType adType,
            @NotNull WeakReference activityRef,
            @NotNull CustomProperties customProperties,
            AdOpportunityState opportunityState,
            boolean isTest,
            boolean isBufferCallback,
            @NotNull FullscreenCallback callback
    );
}
