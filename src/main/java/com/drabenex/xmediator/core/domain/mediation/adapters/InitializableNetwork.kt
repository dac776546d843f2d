package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * Represents a (client or server) mediation network that can be initialized and check if it was already initialized.
 */
interface InitializableNetwork {

    /**
     * Initialize the network.
     */
    suspend fun initialize(
        extraParameters: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit>

    /**
     * Check if the network is already initialized.
     */
    suspend fun isInitialized(
        adapterConfiguration: Map<String, Any>,
        context: Context,
    ): Either<AdapterLoadError, Boolean>
}
