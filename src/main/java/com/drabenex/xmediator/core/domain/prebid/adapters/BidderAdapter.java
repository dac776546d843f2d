/*
 * Declares one suspending call that yields either a load error or a bidder adapter response.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Adapter used to get the bids.
 */
public interface BidderAdapter {

    /**
     * Under Kotlin's continuation convention, the returned Object is either the result itself or
     * the suspension marker.
     */
    Object getBids(@NotNull Continuation<? super Either<? extends AdapterLoadError, BidderAdapterResponse>> continuation);

}
