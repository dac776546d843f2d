/*
 * Public facade for interstitial ads that forwards listener registration to the fullscreen event
 * notifier and sends ready checks, loads and shows to the FullscreenAds engine. Each show variant
 * logs the attempt and asks the engine to show. On an Either.Error it logs the ShowError at a
 * level chosen by its kind, then reports the error to listeners through onFailedToShow. Variants
 * without a placementId target any interstitial rather than a named placement.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

class InterstitialAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val interstitialAds: FullscreenAds<Interstitial>,
) {
    /**
     * Registered listeners receive all interstitial callbacks, including the onFailedToShow calls
     * made by the show methods below.
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.interstitialAds) { addListenerLog() }
        eventNotifier.addListener(listener)
    }

    /**
     * Checks one placement; the parameterless overload below asks whether any interstitial is
     * ready.
     */
    fun isReady(placementId: String): Boolean {
        val isReady = interstitialAds.isReady(placementId)
        XMediatorLogger.info(Category.interstitialAds) { isReadyLog(placementId, isReady) }
        return isReady
    }

    /**
     * Delegates to the engine without validating placementId here.
     */
    fun load(placementId: String) {
        XMediatorLogger.info(Category.interstitialAds) { loadLog(placementId) }
        interstitialAds.load(placementId)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.interstitialAds) { removeListenerLog() }
        eventNotifier.removeListener(listener)
    }

    /**
     * Show failures are not thrown to the caller. They are logged and sent to listeners as
     * onFailedToShow for this placementId, and a success needs no further action here.
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.interstitialAds) { showLog(placementId) }
        when (val result = interstitialAds.show(placementId, activity)) {
            is Either.Error -> {
                logShowError(placementId, result.error)
                eventNotifier.onFailedToShow(placementId, result.error)
                result.error.error()
            }

            is Either.Success -> result.value.success()
        }
    }

    fun isReady(): Boolean {
        val isReady = interstitialAds.isReady()
        XMediatorLogger.info(Category.interstitialAds) { isAnyReadyLog(isReady) }
        return isReady
    }

    /**
     * Works like show(placementId, activity) but also passes adSpace to the engine; failures are
     * still reported under placementId only.
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.interstitialAds) { showWithAdSpaceLog(placementId, adSpace) }
        when (val result = interstitialAds.show(placementId, activity, adSpace)) {
            is Either.Error -> {
                logShowError(placementId, result.error)
                eventNotifier.onFailedToShow(placementId, result.error)
                result.error.error()
            }

            is Either.Success -> result.value.success()
        }
    }

    /**
     * No placementId is known here, so a failure is logged and reported to listeners with an empty
     * placementId.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.interstitialAds) { showAnyLog() }
        when (val result = interstitialAds.show(activity)) {
            is Either.Error -> {
                logShowError("", result.error)
                eventNotifier.onFailedToShow("", result.error)
                result.error.error()
            }

            is Either.Success -> result.value.success()
        }
    }

    /**
     * Shows any placement with adSpace; failures use an empty placementId, as in show(activity).
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.interstitialAds) { showAnyAdSpaceLog(adSpace) }
        when (val result = interstitialAds.show(activity, adSpace)) {
            is Either.Error -> {
                logShowError("", result.error)
                eventNotifier.onFailedToShow("", result.error)
                result.error.error()
            }

            is Either.Success -> result.value.success()
        }
    }

    private companion object {
        fun addListenerLog() = "Called #addListener"
        fun isReadyLog(placementId: String, isReady: Boolean) = "Is interstitial ready for placementId $placementId: $isReady"
        fun isAnyReadyLog(isReady: Boolean) = "Is any interstitial ready: $isReady"
        fun showWithAdSpaceLog(placementId: String, adSpace: String) = "Show interstitial for placementId $placementId with adSpace: $adSpace"
        /**
         * Picks the log level by error kind: Loading is logged as info, while NotRequested and
         * every other ShowError are logged as warnings.
         */
        fun logShowError(placementId: String, error: ShowError) =
            when (error) {
                ShowError.NotRequested -> {
                    XMediatorLogger.warning(Category.interstitialAds) { notRequestedShowErrorLog(placementId, error) }
                }
                ShowError.Loading -> {
                    XMediatorLogger.info(Category.interstitialAds) { loadingShowErrorLog(placementId, error) }
                }
                else -> {
                    XMediatorLogger.warning(Category.interstitialAds) { showErrorLog(placementId, error) }
                }
            }
        fun showAnyLog() = "Show any interstitial"
        fun loadingShowErrorLog(placementId: String, error: ShowError) = "Show error for placementId $placementId: $error"
        fun removeListenerLog() = "Called #removeListener"
        fun notRequestedShowErrorLog(placementId: String, error: ShowError) = "Show error for placementId $placementId: $error"
        fun loadLog(placementId: String) = "Load ad with placementId $placementId"
        fun showAnyAdSpaceLog(adSpace: String) = "Show any interstitial with adSpace: $adSpace"
        fun showLog(placementId: String) = "Show interstitial for placementId $placementId"
        fun showErrorLog(placementId: String, error: ShowError) = "Show error for placementId $placementId: $error"
    }

    /**
     * Types interstitial listeners separately from other fullscreen listeners while sharing
     * FullscreenListener's callbacks.
     */
    interface Listener : FullscreenListener
}
