/*
 * Declares one suspending call that returns the parameters a server bidding request needs, or an
 * AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Instances are what the per-format factories of ServerBidderNetwork hand back on success.
 */
public interface ServerBidderAdapter {

    /**
     * Returns the server bidding params.
     */
    Object getServerParams(@NotNull Continuation<? super Either<? extends AdapterLoadError, ServerBidderAdapterResponse>> continuation);

}
