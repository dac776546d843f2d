/*
 * Loads and shows an IronSource demand-only rewarded video for one instance id, and turns the
 * SDK's callbacks into load, show and reward events. onLoad installs IronSourceRewardedManager as
 * the SDK's rewarded listener, registers this adapter's Listener under the instance id, then
 * requests the video. Callbacks reach the Listener through that manager, matched by instance id.
 * onDestroy removes the registration, which makes the id available to a later adapter.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
) : RewardedAdapter() {
    /**
     * Created once per adapter, so onLoad registers and onDestroy unregisters the very same
     * object.
     */
    private val listener: Listener = Listener()

    /**
     * Readiness is asked of the SDK for this instance id rather than tracked from the load
     * callbacks.
     */
    override fun isReady(): Boolean =
        IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)

    override fun onLoad() {
        val manager = IronSourceRewardedManager

        // Installed on every load, even when the activity check below fails.
        IronSource.setISDemandOnlyRewardedVideoListener(manager)
        val activity = activityWeakReference.get()
        // The Activity is held only weakly. If it has been collected, the load fails with
        // MISSING_ACTIVITY before anything is registered.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        // Registration is refused while another adapter's Listener holds this instance id, which
        // gives ALREADY_LOADED instead of a second load.
        if (manager.registerAdapter(loadParams.instanceId, listener)) {
            // A non-null payload, even a blank one, selects the ad-markup load; a null payload
            // falls back to the plain instance load.
            loadParams.payload?.let { payload ->
                IronSource.loadISDemandOnlyRewardedVideoWithAdm(
                    activity,
                    loadParams.instanceId,
                    payload
                )
            } ?: IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    override fun onDestroy() {
        IronSourceRewardedManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    inner class Listener : RewardedAdapterListener {
        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onRewardedVideoAdLoadFailed(
            instanceId: String,
            ironSourceError: IronSourceError,
        ) {
            XMediatorLogger.info(Category.ironSource) { "onRewardedVideoAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            // The SDK error code becomes adapterCode and its message becomes reason.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = ironSourceError.errorCode,
                    reason = ironSourceError.errorMessage
                )
            )
        }

        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdShowFailed(
            instanceId: String,
            ironSourceError: IronSourceError,
        ) {
            XMediatorLogger.warning(Category.ironSource) { "onRewardedVideoAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode))
        }

        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        /**
         * The reward event goes to rewardListener, apart from the show events above.
         */
        override fun onRewardedVideoAdRewarded(instanceId: String) {
            rewardListener?.onEarnReward()
        }
    }
}
