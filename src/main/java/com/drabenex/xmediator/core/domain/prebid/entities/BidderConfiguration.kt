/*
 * Bidder configuration holding the bid slot; the banner configuration extends it.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

open class BidderConfiguration(val bidSlot: BidSlot)
