package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import java.lang.ref.WeakReference

/**
 * The loader gets the configuration's adapter type and settings, and the banner size of the
 * waterfall (null for full-screen ads). The activity is held weakly, so it may be cleared before
 * the loader uses it.
 */
internal class DefaultAdapterLoadStrategy(private val size: Banner.Size?) : AdLoadStarter {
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
            configuration.settings,
            size,
        )
}
