/*
 * Public facade for banner ads, keyed by placementId. create builds a wrapper through the factory,
 * starts its first load and stores it, and later calls for that placementId look the wrapper up.
 * Listener registration goes to the shared event notifier. Every per-placement method other than
 * create needs create to have run first; otherwise it logs a warning and returns null, false or
 * nothing.
 */
package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

class BannerAds internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory,
) {
    /**
     * Holds one wrapper per placementId. The concurrent map lets lookups run without a lock, while
     * create serializes insertion by locking on the map itself.
     */
    private val wrappers = ConcurrentHashMap<String, BannerWrapper>()

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { addListenerLog() }
        eventNotifier.addListener(listener)
    }

    /**
     * Builds and immediately loads the banner for placementId, only once. A second call with the
     * same id logs a warning, keeps the existing wrapper and ignores the new size.
     */
    fun create(placementId: String, size: Banner.Size) {
        XMediatorLogger.info(Category.bannerAds) { creatingLog(placementId, size) }
        // The lock makes the absent check and the insertion one step, so two concurrent calls
        // can't both create a wrapper for the same id.
        synchronized(wrappers) {
            if (wrappers[placementId] != null) {
                XMediatorLogger.warning(Category.bannerAds) { duplicateCreationLog(placementId) }
                return
            }
            // Loading starts before the wrapper is stored, so until the next line runs, lookups
            // from other threads still find no banner for this id.
            val bannerWrapper = bannerWrapperFactory.create(placementId, size).apply { load() }
            wrappers[placementId] = bannerWrapper
        }
    }

    fun getView(placementId: String): View? {
        XMediatorLogger.debug(Category.bannerAds) { getViewLog(placementId) }
        // Yields null when create was never called for this placementId.
        val wrapper = wrappers[placementId] ?: run {
            XMediatorLogger.warning(Category.bannerAds) { getViewNotRequestedLog(placementId) }
            null
        }
        return wrapper?.view
    }

    fun isReady(placementId: String): Boolean {
        // An unknown placementId counts as not ready rather than failing.
        val isReady = wrappers[placementId]?.isReady() ?: false
        XMediatorLogger.info(Category.bannerAds) { isReadyLog(placementId, isReady) }
        return isReady
    }

    fun load(placementId: String) {
        // Manual reloads happen only when the banner-reloading toggle is on; otherwise the call
        // does nothing and logs nothing.
        if (XMediatorToggles.isAllowBannerReloadingEnabled) {
            XMediatorLogger.info(Category.bannerAds) { manualLoadLog(placementId) }
            val wrapper = wrappers[placementId] ?: run {
                XMediatorLogger.warning(Category.bannerAds) { loadNotRequestedLog(placementId) }
                return
            }
            wrapper.load()
        }
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { removeListenerLog() }
        eventNotifier.removeListener(listener)
    }

    /**
     * Passes adSpace, which may be null, to the created wrapper; for an unknown placementId it
     * only logs a warning.
     */
    fun setAdSpace(placementId: String, adSpace: String?) {
        XMediatorLogger.debug(Category.bannerAds) { setAdSpaceLog(placementId, adSpace) }
        (wrappers[placementId] ?: run {
            XMediatorLogger.warning(Category.bannerAds) { setAdSpaceNotRequestedLog(placementId) }
            return
        }).setAdSpace(adSpace)
    }

    private companion object {
        fun duplicateCreationLog(placementId: String) = "Duplicate creation of banner with placementId $placementId"
        fun removeListenerLog() = "Called #removeListener"
        fun getViewLog(placementId: String) = "Called #getView of banner with placementId $placementId"
        fun manualLoadLog(placementId: String) = "Manual load with placementId $placementId"
        fun loadNotRequestedLog(placementId: String) = "Can't load banner with placementId $placementId that was not requested"
        fun setAdSpaceNotRequestedLog(placementId: String) = "Attempted to set ad space for banner with placementId $placementId that was not requested"
        fun getViewNotRequestedLog(placementId: String) = "Can't get view of banner with placementId $placementId that was not requested"
        fun addListenerLog() = "Called #addListener"
        fun creatingLog(placementId: String, size: Banner.Size) = "Creating with placementId $placementId, size: $size"
        fun setAdSpaceLog(placementId: String, adSpace: String?) = "Called #setAdSpace with placementId $placementId and adSpace $adSpace"
        fun isReadyLog(placementId: String, isReady: Boolean) = "Is banner ready for placementId $placementId: $isReady"
    }

    /**
     * Callbacks receive the placementId given to create. Only onImpression must be implemented;
     * onLoaded and onClicked default to doing nothing.
     */
    interface Listener {
        fun onImpression(placementId: String, impressionData: ImpressionData)

        fun onLoaded(placementId: String, loadResult: LoadResult) {
        }

        fun onClicked(placementId: String) {
        }
    }
}
