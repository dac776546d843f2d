/*
 * Holds the dependencies an AdResolver needs. Four come from the constructor. The other three are
 * read once, at construction: the PrebidActionFactory object, the AdBufferDefaults singleton and
 * the activity provider from XMediatorDependencies.
 */
package com.drabenex.xmediator.core.domain.adrepository

import android.app.Application
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.buffer.AdBufferDefaults
import com.drabenex.xmediator.core.domain.buffer.utils.PrebidActionFactory
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider

class AdResolverFactory(
    val application: Application,
    val adCacheServiceFactory: AdCacheRegistry,
    val resolveWaterfallFactory: AdRepositoryDependencies,
    val adLifecycleFactory: AdLifecycleFactory,
) {

    val bidsFactory = PrebidActionFactory
    val notifyServiceFactory: AdBufferDefaults = AdBufferDefaults.INSTANCE
    val activityProvider: ActivityProvider = XMediatorDependencies.activityProvider
}
