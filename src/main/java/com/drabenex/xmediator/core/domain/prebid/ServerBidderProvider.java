/*
 * Maps a server bidder network to an untyped Either, so callers see neither the error type nor the
 * value type.
 */
package com.drabenex.xmediator.core.domain.prebid;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;

public interface ServerBidderProvider {

    Either provideServerBidder(@NotNull ServerBidderNetwork serverBidderNetwork);

}
