/*
 * Public entry point for rewarded ads. Each call is logged under the rewarded category and then
 * handed to the shared full-screen ads service. Listener registration goes to the event notifier,
 * which delivers the events. The show calls return Unit. report checks the service's Either result
 * and, on an error, tells the listeners through onFailedToShow instead of returning it.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * The rewarded twin of InterstitialAds: logs each call and sends show failures to the listeners.
 */
class RewardedAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val rewardedAds: FullscreenAds<Rewarded>,
) {
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.rewardedAds) { "Called #addListener" }
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.rewardedAds) { "Called #removeListener" }
        eventNotifier.removeListener(listener)
    }

    /**
     * Logs the service's answer for this placement and returns it unchanged, through also.
     */
    fun isReady(placementId: String): Boolean = rewardedAds.isReady(placementId).also {
        XMediatorLogger.info(Category.rewardedAds) { "Is rewarded ready for placementId $placementId: $it" }
    }

    /**
     * Same as above, but asks whether any placement has a ready ad.
     */
    fun isReady(): Boolean = rewardedAds.isReady().also {
        XMediatorLogger.info(Category.rewardedAds) { "Is any rewarded ready: $it" }
    }

    fun load(placementId: String) {
        XMediatorLogger.info(Category.rewardedAds) { "Load ad with placementId $placementId" }
        rewardedAds.load(placementId)
    }

    /**
     * The show result never reaches the caller. A failure is seen only through the listeners'
     * onFailedToShow.
     */
    fun show(placementId: String, activity: Activity) = report(placementId, rewardedAds.show(placementId, activity))

    fun show(placementId: String, activity: Activity, adSpace: String) =
        report(placementId, rewardedAds.show(placementId, activity, adSpace))

    /**
     * Without a placementId, failures carry an empty placementId.
     */
    fun show(activity: Activity) = report("", rewardedAds.show(activity))

    fun show(activity: Activity, adSpace: String) = report("", rewardedAds.show(activity, adSpace))

    /**
     * Logs every show attempt, whether or not it succeeded. Only an Either.Error goes on to the
     * listeners, under the given placement id, which is empty for the overloads that take none.
     */
    private fun report(placementId: String, result: Either<ShowError, Unit>) {
        XMediatorLogger.info(Category.rewardedAds) { "Show rewarded for placementId $placementId" }
        if (result is Either.Error) {
            XMediatorLogger.warning(Category.rewardedAds) { "Show error for placementId $placementId: ${result.error}" }
            eventNotifier.onFailedToShow(placementId, result.error)
        }
    }

    /**
     * Fullscreen callbacks plus the reward.
     */
    interface Listener : FullscreenListener {
        /**
         * The reward callback added to the full-screen callbacks, keyed by placement id like the
         * others.
         */
        fun onEarnedReward(placementId: String)
    }
}
