/*
 * Maps each internal adapter load error to the public InstanceError. The when has no else branch,
 * so a new AdapterLoadError subtype will not compile until it gets a branch here.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

fun AdapterLoadError.toInstanceError(): InstanceError = when (this) {
    is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(adapterCode, errorName, reason)
    is AdapterLoadError.Timeout -> InstanceError.Timeout
    is AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
    is AdapterLoadError.Initialization -> InstanceError.InitializationFailed
    is AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
    is AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
    is AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
    is AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
    is AdapterLoadError.Skipped -> InstanceError.Skipped(reason)
    is AdapterLoadError.Unexpected -> InstanceError.Unexpected
}
