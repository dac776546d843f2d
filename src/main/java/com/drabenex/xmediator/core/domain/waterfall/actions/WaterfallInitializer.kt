/*
 * Declares how a waterfall instance is loaded with an observer and how loading is cancelled, and
 * offers a shared execute that hands the work to the load context together with two retry delays.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.RetryDelay
import com.drabenex.xmediator.core.domain.core.RetryDelayWrapper
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository

internal interface WaterfallInitializer {
    suspend fun execute(instance: WaterfallInstanceResolutionInfo, observer: WaterfallObserver)

    suspend fun cancel()

    companion object {
        // The first delay comes from the instance's adapter configuration and the second wraps the
        // default session timeout from SessionParamsRepository; both go to the context's load
        // along with the custom properties.
        suspend fun execute(
            actionRequest: AdapterLoadContext,
            instance: WaterfallInstanceResolutionInfo,
            dependencies: WaterfallObserver,
            customProperties: CustomProperties,
        ) = actionRequest.load(
            instance,
            dependencies,
            RetryDelayWrapper(instance.adapterConfiguration.retryDelay),
            RetryDelayWrapper(RetryDelay(SessionParamsRepository.defaultParams.timeout)),
            customProperties,
        )
    }
}
