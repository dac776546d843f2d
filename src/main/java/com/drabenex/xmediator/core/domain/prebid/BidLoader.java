/*
 * Declares one operation that asks a client bidder network for a bid on a slot, given the consent
 * configuration and the prebid action in progress.
 */
package com.drabenex.xmediator.core.domain.prebid;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidAction;

import org.jetbrains.annotations.NotNull;

public interface BidLoader {

    /**
     * Returns a bare Object and takes no continuation parameter.
     */
    Object loadBid(@NotNull ClientBidderNetwork clientBidderNetwork,
                   @NotNull BidSlot bidSlot,
                   @NotNull ConsentConfiguration consentConfiguration,
                   @NotNull PrebidAction prebidAction);

}
