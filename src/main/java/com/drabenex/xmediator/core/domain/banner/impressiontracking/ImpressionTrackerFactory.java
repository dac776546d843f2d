/*
 * Builds a BannerImpressionTracker for one placement from a LoadResult2 and an AdTracker. All
 * three arguments and the result are annotated @NotNull.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import com.drabenex.xmediator.core.domain.tracking.AdTracker;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2;

import org.jetbrains.annotations.NotNull;

public interface ImpressionTrackerFactory {
    @NotNull
    public BannerImpressionTracker create(
            @NotNull final String placementId,
                    @NotNull final LoadResult2 loadResult,
                            @NotNull final AdTracker adTracker
    );
}
