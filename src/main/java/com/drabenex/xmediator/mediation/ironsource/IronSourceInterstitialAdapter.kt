/*
 * Loads and shows an IronSource demand-only interstitial for one instance id, and turns the SDK's
 * callbacks into this adapter's load and show events. onLoad installs the shared
 * IronSourceInterstitialManager as the SDK's interstitial listener, registers this adapter's
 * Listener under the instance id, then requests the ad. The SDK reports to the manager, which
 * forwards each callback by instance id to the registered Listener. onDestroy removes that
 * registration, so a later adapter can load the same id.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
) : InterstitialAdapter() {
    /**
     * Kept as a strong field because the manager holds only a WeakReference to it. Without this
     * field the Listener could be collected, and the manager would then drop every callback for
     * this instance.
     */
    private val listener: Listener = Listener()

    override fun isReady(): Boolean =
        IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)

    override fun onLoad() {
        val manager = IronSourceInterstitialManager

        // Runs on every load, even when the activity check below fails. The manager is the single
        // SDK-wide interstitial listener and routes callbacks by instance id.
        IronSource.setISDemandOnlyInterstitialListener(manager)
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        // Fails with ALREADY_LOADED while another live Listener holds this instance id, so only
        // one adapter per id receives callbacks at a time.
        if (manager.registerAdapter(loadParams.instanceId, listener)) {
            // Any non-null payload selects the ad-markup load; a null payload falls back to the
            // plain instance load.
            loadParams.payload?.let { payload ->
                IronSource.loadISDemandOnlyInterstitialWithAdm(
                    activity,
                    loadParams.instanceId,
                    payload
                )
            } ?: IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    override fun onDestroy() {
        IronSourceInterstitialManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    inner class Listener : InterstitialAdapterListener {
        override fun onInterstitialAdLoadFailed(
            instanceId: String,
            ironSourceError: IronSourceError,
        ) {
            XMediatorLogger.info(Category.ironSource) { "onInterstitialAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            // The SDK error code becomes adapterCode and its message becomes reason.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = ironSourceError.errorCode,
                    reason = ironSourceError.errorMessage
                )
            )
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onInterstitialAdShowFailed(
            instanceId: String,
            ironSourceError: IronSourceError,
        ) {
            XMediatorLogger.warning(Category.ironSource) { "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode))
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onInterstitialAdReady(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }
    }
}
