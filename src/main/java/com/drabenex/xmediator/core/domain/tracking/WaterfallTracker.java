/*
 * Declares the callbacks a waterfall tracker receives: a request given its load result, a load
 * given a bid price and its load result, and an ad-type event carrying a request error.
 */
package com.drabenex.xmediator.core.domain.tracking;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2;

import org.jetbrains.annotations.NotNull;

public interface WaterfallTracker {
    void onAdEvent(@NotNull String adType, @NotNull LoadFailure.RequestError error);

    void onAdLoaded(BidDetails.BidPrice bid, @NotNull LoadResult2 result);

    void onAdRequest(@NotNull LoadResult2 result);
}
