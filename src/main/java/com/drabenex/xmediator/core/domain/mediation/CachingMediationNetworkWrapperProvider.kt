package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.infrastructure.providers.MediationNetworkClassProvider

/**
 * One AdapterLoader per adapter class name, so a network is built and initialized once however
 * often it is named. Failures are not cached; the next call tries the class again.
 */
class CachingMediationNetworkWrapperProvider internal constructor(
    private val classProvider: MediationNetworkClassProvider,
    private val wrapperFactory: MediationNetworkWrapperFactory,
) {
    private val loaders = HashMap<String, AdapterLoader>()

    @Synchronized
    internal fun provide(className: String): Either<AdapterLoadError, AdapterLoader> {
        loaders[className]?.let { return success(it) }
        return when (val network = classProvider.create(className)) {
            is Either.Error -> Either.Error(network.error)
            is Either.Success -> {
                val loader = wrapperFactory.create(network.value)
                loaders[className] = loader
                success(loader)
            }
        }
    }
}
