/*
 * Defines one suspending waterfall step. Given lifecycle info, a prebid bid and custom properties,
 * an implementation reports its outcome as an Either holding a LoadFailure on the left or a
 * LoadableResult on the right.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

internal interface WaterfallStep {
    suspend fun execute(
        trace: LifecycleInfo,
        bid: PrebidBid,
        properties: CustomProperties,
    ): Either<LoadFailure, LoadableResult>
}
