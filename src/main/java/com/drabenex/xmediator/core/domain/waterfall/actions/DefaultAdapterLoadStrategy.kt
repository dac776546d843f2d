/*
 * Starts an adapter load by passing the configuration's adapter type, the application and the
 * weakly held activity straight to the given AdapterLoader. It returns the loader's Either of an
 * AdapterLoadError or a Loadable unchanged.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import java.lang.ref.WeakReference

internal class DefaultAdapterLoadStrategy : AdLoadStarter {
    /**
     * Only adapterType is read from the configuration, so its other fields have no effect on how
     * the load starts.
     */
    override suspend fun startLoad(
        loader: AdapterLoader,
        configuration: AdapterConfiguration,
        application: Application,
        activityContext: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        loader.load(
            configuration.adapterType,
            application,
            activityContext,
        )
}
