/*
 * Groups what a manual ad provider needs. The four constructor values come from the caller, while
 * the prebid factory, buffer defaults and activity provider are taken from shared singletons when
 * an instance is created.
 */
package com.drabenex.xmediator.core.domain.adprovider.manual

import android.app.Application
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryDependencies
import com.drabenex.xmediator.core.domain.buffer.AdBufferDefaults
import com.drabenex.xmediator.core.domain.buffer.utils.PrebidActionFactory
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider

internal class ManualAdProviderDependencies(
    val application: Application,
    val adManualResolveWaterfallFactory: AdRepositoryDependencies,
    val adLifecycleFactory: AdLifecycleFactory,
    val coroutineDispatchers: CoroutineDispatchers,
) {
    val bidsFactory = PrebidActionFactory
    val notifyServiceFactory: AdBufferDefaults = AdBufferDefaults.INSTANCE
    /**
     * Read once at construction, so this keeps whichever provider XMediatorDependencies held at
     * that moment.
     */
    val activityProvider: ActivityProvider = XMediatorDependencies.activityProvider
}
