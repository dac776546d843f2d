package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.useNetworkCallback
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerShowController
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerResultProvider
import com.drabenex.xmediator.core.domain.fullscreen.impressionDataOf
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResultFactory
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * One filled ad shown in a Banner: tells the banner's listener of the load, the impression
 * (counted by viewability, or by the network when the banner config says so), clicks and show
 * events, and tracks them.
 */
internal class BannerAd(
    private val banner: Banner,
    private val adapter: BannerAdapter,
    private val viewable: BannerShowController?,
    private val loadResult: LoadResult2,
    private val adTypeLogger: AdTypeLogger,
    trackingDependencies: TrackingDependencies,
    notifierService: AdTrackingAction,
    impressionTrackerFactory: ImpressionTrackerFactory,
    @Suppress("unused") private val adLifecycleFactory: AdLifecycleFactory? = null,
) {
    private val adTracker = AdTracker(
        ImpressionTrackerResultProvider(loadResult),
        notifierService,
        trackingDependencies.timeProvider,
        null,
        trackingDependencies.adsEventsTracker,
    )
    private val impressionTracker = impressionTrackerFactory.create(banner.placementId, loadResult, adTracker)
    private val publicResult = LoadResultFactory.build(loadResult)
    private var adSpace: String? = banner.getAdSpace()
    private var destroyed = false

    /**
     * With the network callback on, the network's own impression callback counts the impression
     * instead of the viewability check.
     */
    private val countsNetworkImpressions: Boolean = loadResult.useNetworkCallback()

    fun isReady(): Boolean = !destroyed && adapter.view != null

    fun setAdSpace(adSpace: String?) {
        this.adSpace = adSpace
        adTracker.onPlacementShown(adSpace)
    }

    /**
     * Called once the ad's view is attached; loadTimeMillis is the perceived load time, null for
     * a refresh done by the network itself.
     */
    fun start(loadTimeMillis: Long?) {
        adTracker.lastTime = loadTimeMillis
        adTracker.onPlacementShown(adSpace)
        adapter.showListener = ShowListener()
        impressionTracker.trackedBanner = viewable?.createBanner(impressionTracker.bannerState.threshold)
        impressionTracker.onImpressionTracked { event ->
            adTypeLogger.log(Level.INFO) { "Banner impression ${event.impressionId}" }
            banner.getListener()?.onImpression(
                impressionDataOf(publicResult, banner.placementId, event.impressionId, event.impressionInfo, adSpace)
            )
        }
        if (!countsNetworkImpressions) {
            impressionTracker.startTracking()
        }
        banner.getListener()?.onLoaded(publicResult)
    }

    /**
     * With setNetworkCustomParams the network keeps showing the same adapter (a refresh done by
     * the network), so only this ad's tracking stops and the adapter is not destroyed.
     */
    fun destroy(setNetworkCustomParams: Boolean = false) {
        if (destroyed) return
        destroyed = true
        impressionTracker.reset()
        adapter.showListener = null
        if (!setNetworkCustomParams) {
            adapter.destroy()
        }
    }

    private inner class ShowListener : AdapterShowListener {
        override fun onShowed() {
            banner.getListener()?.onShowed()
        }

        override fun onFailedToShow(error: AdapterShowError) {
            val showError = when (error) {
                is AdapterShowError.ShowFailed -> ShowError.ShowFailed(error.adapterCode, error.errorName)
            }
            adTracker.trackImpressionError(showError)
            banner.getListener()?.onFailedToShow(showError)
        }

        override fun onDismissed() {
            banner.getListener()?.onDismissed()
        }

        override fun onClicked() {
            adTracker.trackClick()
            banner.getListener()?.onClicked()
        }

        override fun onNetworkImpression() {
            networkImpression(null)
        }

        override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) {
            networkImpression(impressionInfo)
        }

        private fun networkImpression(impressionInfo: AdapterImpressionInfo?) {
            banner.getListener()?.onNetworkImpression(publicResult)
            if (countsNetworkImpressions) {
                impressionTracker.onNetworkImpression(impressionInfo)
            }
        }
    }
}
