/*
 * Decides an adapter's install state by loading class names on the IO dispatcher. The registry's
 * version, looked up by id, is attached only to Installed. No SDK version is ever filled in.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionRegistry
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import kotlinx.coroutines.withContext

/**
 * Installed when both the SDK class and the adapter class load; MissingAdapter when only the SDK
 * does; otherwise NotInstalled. Versions come from the registry, keyed by the adapter id.
 */
class ReflectionAdapterStatusMapperService(
    private val adapterVersionRegistry: AdapterVersionRegistry,
    private val coroutineDispatchers: CoroutineDispatchers,
) : AdapterStatusMapperService {
    override suspend fun mapStatus(adapterInformation: AdapterInformation): AdapterStatus =
        withContext(coroutineDispatchers.io) {
            // An id that is not in the registry gives a null version.
            val version = adapterVersionRegistry.getAdapterVersions()[adapterInformation.id]?.toString()
            // A null SDK class name counts as present, so that entry depends only on its adapter
            // class: found gives Installed, not found gives NotInstalled.
            val sdkPresent = adapterInformation.sdkClassname == null || isClassPresent(adapterInformation.sdkClassname)
            when {
                sdkPresent && isClassPresent(adapterInformation.adapterClassname) ->
                    AdapterStatus.Installed(adapterInformation.id, null, version)
                // Reached when the SDK is present but the adapter is not. A null SDK class name is
                // excluded here, so such an entry falls to NotInstalled instead of MissingAdapter.
                sdkPresent && adapterInformation.sdkClassname != null ->
                    AdapterStatus.MissingAdapter(adapterInformation.id, null)
                else -> AdapterStatus.NotInstalled(adapterInformation.id)
            }
        }
}
