package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.adprovider.AdProvider
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryCallbacks
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.buffer.BufferService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference

/**
 * Picks where a fullscreen ad comes from, in the toggles' order: the ad provider, the ad
 * repository's cache (a placement the repository does not keep falls through), else the buffer
 * service, which runs prebid and the waterfall now or hands over an ad it preloaded.
 */
internal class FullscreenAdLoader(
    private val placementId: String,
    private val uuid: String,
    private val adType: AdType,
    private val activityRef: WeakReference<Activity?>,
    private val cacheAd: Boolean,
    private val prebiddingEnabled: Boolean,
    private val bufferService: BufferService,
    private val adRepository: AdRepositoryCallbacks,
    private val adProvider: AdProvider,
) {

    suspend fun load(
        customProperties: CustomProperties,
        onPrebiddingFinished: (PrebiddingResults) -> Unit,
    ): Either<LoadFailure, LoadableResult> {
        val loadData = AdLoadData(placementId, customProperties)
        if (XMediatorToggles.adProviderRefactor) {
            return adProvider.requestAd(loadData)
        }
        if (XMediatorToggles.adRepositoryEnabled) {
            val cached = adRepository.fetchAd(loadData)
            if (!(cached is Either.Error && cached.error == LoadFailure.NoAdRepositoryError)) {
                return cached
            }
        }
        return bufferService.load(
            placementId, uuid, adType, activityRef, customProperties, prebiddingEnabled, cacheAd, onPrebiddingFinished
        )
    }

    /**
     * The ad was closed: the source that keeps ads for this placement refills.
     */
    fun onClosed() {
        when {
            XMediatorToggles.adProviderRefactor -> adProvider.notifyError(placementId)
            XMediatorToggles.adRepositoryEnabled -> adRepository.logMessage(placementId)
        }
    }
}
