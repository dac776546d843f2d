/*
 * Keeps a registry of Interstitial wrappers keyed by random instance ids, so Unity can refer to
 * ads by string. Create registers a new wrapper and returns its id. The other calls look the id up
 * and do nothing, or report not ready, when it is unknown or already destroyed.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object InterstitialProxy {

    private val interstitials = mutableMapOf<String, Interstitial>()
    /**
     * This factory builds each new wrapper for create, and by default it makes an Interstitial
     * with the default executors.
     */
    private var createInterstitial: () -> Interstitial = { Interstitial() }

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        showOnUnready: Boolean,
        forceImpressionOnShowError: Boolean,
        listener: UnityInterstitialListener,
    ): String {
        val instanceId = UUID.randomUUID().toString()
        val interstitial = createInterstitial()
        interstitial.create(
            activity,
            placementId,
            showOnUnready,
            forceImpressionOnShowError,
            listener
        )
        interstitials[instanceId] = interstitial
        return instanceId
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean {
        return interstitials[instanceId]?.isReady() ?: false
    }

    @JvmStatic
    fun load(instanceId: String, customPropertiesDto: CustomPropertiesDto?) {
        interstitials[instanceId]?.load(customPropertiesDto)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        interstitials[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        interstitials[instanceId]?.show(activity, adSpace)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy runs, so later calls with this id become no-ops.
        interstitials.remove(instanceId)?.destroy()
    }

}
