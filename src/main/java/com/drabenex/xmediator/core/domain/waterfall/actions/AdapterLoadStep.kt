/*
 * Binds one adapter's configuration to a load context and, when invoked, passes both to the
 * adapter loader in a single suspend call.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationParams
import com.drabenex.xmediator.core.domain.mediation.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration

internal class AdapterLoadStep(
    private val loader: AdapterLoader,
    private val configuration: AdapterConfiguration,
    private val context: AdapterLoadContext,
) {
    /**
     * The initialization params take the configuration's class name, name and settings;
     * application and activity reference come from the context, and loader.load's result is
     * returned as is.
     */
    suspend operator fun invoke() = loader.load(
        initParams = InitializationParams(
            className = configuration.className,
            name = configuration.name,
            adapterParams = configuration.settings
        ),
        application = context.application,
        activityRef = context.activityRef
    )
}
