/*
 * Resolves one ad load end to end on the background dispatcher. For a placement it creates a uuid,
 * lifecycle data and a weak reference to the current activity, runs the prebid action and waits
 * for its bid. It then builds a tracking action and asks the injected AdProviderFactory for a
 * WaterfallLoader that performs the load. The uuid and activity reference are shared by prebid and
 * waterfall, and the loader's Either result, either a failure or a loaded ad, is returned as is.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import android.app.Application
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.adprovider.AdProviderLog
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType.BannerCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.buffer.AdBufferDefaults
import com.drabenex.xmediator.core.domain.buffer.utils.PrebidActionFactory
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidCoroutine
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal class WaterfallAdResolver(
    private val application: Application,
    private val bidsFactory: PrebidActionFactory,
    private val resolveWaterfallFactory: AdProviderFactory,
    private val notifyServiceFactory: AdBufferDefaults,
    private val activityProvider: ActivityProvider,
    private val adCacheType: AdCacheType,
    private val adLifecycleFactory: AdLifecycleFactory,
    private val dispatchers: CoroutineDispatchers,
) {
    private val uuidGenerator = PackageInfoProvider()

    suspend fun resolve(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> =
        withContext(dispatchers.background) {
            AdProviderLog.debug(adCacheType.toString()) { "to resolve $adLoadData" }
            val placementId = adLoadData.placementId
            val adId = adLoadData.customProperties
            val uuid = uuidGenerator.uuid
            val adRequestData = adLifecycleFactory.create(placementId)
            // The activity is held weakly so this pending load does not keep it from being garbage
            // collected.
            val weakReference = WeakReference(activityProvider.provide())
            val prebidAction = bidsFactory.createPrebidAction(
                placementId,
                uuid,
                application,
                weakReference,
                adCacheType = adCacheType,
            )

            // coroutineScope returns only after the prebid invocation and every child it starts in
            // this scope have finished, so the waterfall load below never starts before the bid is
            // ready.
            val prebidBid =
                coroutineScope { PrebidCoroutine(prebidAction).invoke(this) }

            val type = adCacheType.toAdType()

            val notifyWaterfallResult = XMediatorDependencies.createAdTrackingAction(
                placementId,
                type,
                uuid,
            )

            // Only BannerCacheType carries a size; every other cache type passes null.
            val size = when (adCacheType) {
                is BannerCacheType -> adCacheType.size
                else -> null
            }

            val loader = resolveWaterfallFactory.createAd(
                placementId,
                uuid,
                weakReference,
                notifyWaterfallResult,
                size,
                adCacheType.toAdType(),
            )

            // The loader receives the lifecycle data, the completed bid and the custom properties
            // read from adLoadData.
            loader.load(adRequestData, prebidBid, adId)
        }
}
