package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Makes a network from the adapter class name the server sent (Partner.classname): the class is
 * loaded by name and built with its no-arg constructor. A missing class, one without a public
 * no-arg constructor, or one that is not an InitializableNetwork gives InvalidClassname.
 */
class MediationNetworkClassProvider {

    fun create(className: String): Either<AdapterLoadError, InitializableNetwork> {
        val network = try {
            Class.forName(className).getDeclaredConstructor().newInstance()
        } catch (e: ReflectiveOperationException) {
            return error(AdapterLoadError.InvalidClassname)
        } catch (e: LinkageError) {
            return error(AdapterLoadError.InvalidClassname)
        }
        return if (network is InitializableNetwork) success(network) else error(AdapterLoadError.InvalidClassname)
    }
}
