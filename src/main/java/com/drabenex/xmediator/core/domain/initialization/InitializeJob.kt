package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.consent.withAdapterToggles
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationParams
import com.drabenex.xmediator.core.domain.mediation.AdapterLoader
import java.lang.ref.WeakReference

/**
 * Initializes the loader's network with the consent-enriched params and the adapter toggles, and
 * stores the outcome in adapterLoader.initResult, where AdapterLoader.initialize reads it.
 * paramsUser holds the caller's params as given.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun initializeJob(
    adapterLoader: AdapterLoader,
    params: InitializationParams,
    paramsUser: InitializationParams,
    application: Application,
    activity: WeakReference<Activity>,
) {
    adapterLoader.initResult = adapterLoader.initializableNetwork.initialize(
        params.adapterParams.withAdapterToggles(),
        application,
        activity,
    )
}
