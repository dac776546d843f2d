/*
 * Wraps one placement's core Banner and relays its load, impression and click events to the shared
 * notifier, tagged with that placement id. The banner is created and its listener attached when
 * the wrapper is constructed, on whatever Activity the provider returns at that moment. The
 * factory gives every wrapper the same notifier.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.di.XMediatorDependencies

/**
 * One placement's core banner, created on the current Activity; the core banner refreshes and
 * retries by itself, and its events go to the notifier under the placement id.
 */
internal class BannerWrapper(
    private val placementId: String,
    size: Banner.Size,
    private val notifier: BannerEventNotifier,
) {
    private val banner = Banner.create(XMediatorDependencies.activityProvider.provide(), placementId, size).apply {
        setListener(object : Banner.Listener {
            override fun onLoaded(result: LoadResult) = notifier.onLoaded(placementId, result)

            // Load failures stop here and never reach the notifier's listeners.
            override fun onFailedToLoad(error: LoadError, impressionData: LoadResult?) = Unit

            override fun onImpression(impressionData: ImpressionData) = notifier.onImpression(placementId, impressionData)

            override fun onClicked() = notifier.onClicked(placementId)
        })
    }

    /**
     * Read from the banner on each access, so it follows the banner's current view and may be
     * null.
     */
    val view: View?
        get() = banner.view

    fun load() = banner.load()

    fun isReady() = banner.isReady

    fun setAdSpace(adSpace: String?) = banner.setAdSpace(adSpace)
}

/**
 * Holds the one notifier so every placement's wrapper reports to the same listeners.
 */
internal class BannerWrapperFactory(private val notifier: BannerEventNotifier) {
    fun create(placementId: String, size: Banner.Size) = BannerWrapper(placementId, size, notifier)
}
