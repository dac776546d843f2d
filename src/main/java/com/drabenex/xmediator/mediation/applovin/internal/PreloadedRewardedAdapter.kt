/*
 * Presents an already loaded rewarded ad from a loader as a RewardedAdapter. onLoad fetches
 * nothing. It only checks whether the loader's ad is ready, then reports success with the creative
 * and network of the stored bid, or AdapterLoadError.Unexpected when the ad is not ready.
 * Listeners, show and destroy pass straight to the loader's maxRewarded object.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class PreloadedRewardedAdapter(
    params: RewardedParams
) : RewardedAdapter() {

    private val slot = params.rewarded

    override var rewardListener: RewardListener?
        get() = slot.maxRewarded.rewardListener
        set(value) {
            slot.maxRewarded.rewardListener = value
        }

    override var showListener: AdapterShowListener?
        get() = slot.maxRewarded.showListener
        set(value) {
            slot.maxRewarded.showListener = value
        }

    override fun isReady() = slot.maxRewarded.isReady()

    override fun onDestroy() {
        slot.maxRewarded.destroy()
    }

    override fun onLoad() {
        if (isReady()) {
            loadListener?.onLoaded(
                slot.loadedBid?.let {
                    AdapterLoadInfo(
                        creativeId = it.creativeId,
                        subNetwork = it.networkName
                    )
                } ?: AdapterLoadInfo()
            )
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun onShowed(activity: Activity) {
        slot.maxRewarded.show(activity)
    }
}
