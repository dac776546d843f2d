/*
 * Groups what an ad repository needs to run: four collaborators are passed in by the caller, and
 * three more are read from shared singletons each time an instance is built.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Application
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.buffer.AdBufferDefaults
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryDependencies as WaterfallAdProviderFactory
import com.drabenex.xmediator.core.domain.buffer.utils.PrebidActionFactory
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider

internal class AdRepositoryDependencies(
    val application: Application,
    val adRepositoryResolveWaterfallFactory: WaterfallAdProviderFactory,
    val adLifecycleFactory: AdLifecycleFactory,
    val coroutineDispatchers: CoroutineDispatchers
) {
    val bidsFactory = PrebidActionFactory
    val notifyServiceFactory: AdBufferDefaults = AdBufferDefaults.INSTANCE
    /**
     * Read from the shared XMediatorDependencies holder once at construction, so later changes to
     * that holder are not seen by this instance.
     */
    val activityProvider: ActivityProvider = XMediatorDependencies.activityProvider
}
