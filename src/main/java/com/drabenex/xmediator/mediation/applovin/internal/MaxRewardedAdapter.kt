/*
 * Adapts one MaxRewardedAdWrapper to the mediation layer's RewardedAdapter contract. The reward
 * and show listeners are not stored here: the properties read and write straight through to the
 * wrapper, so the wrapper's SDK callbacks always see the listener set last. onLoad starts the
 * wrapper's registry-checked load and turns its result into this adapter's own loadListener calls.
 * Show and destroy are forwarded unchanged.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class MaxRewardedAdapter(
    private val rewardedAd: MaxRewardedAdWrapper
) : RewardedAdapter(), ShowableFromAdSpace {

    override var rewardListener: RewardListener?
        get() = rewardedAd.rewardListener
        set(value) {
            rewardedAd.rewardListener = value
        }

    override var showListener: AdapterShowListener?
        get() = rewardedAd.showListener
        set(value) {
            rewardedAd.showListener = value
        }

    override fun isReady() = rewardedAd.isReady()

    override fun onDestroy() {
        rewardedAd.destroy()
    }

    override fun onLoad() {
        // The anonymous listener reads loadListener when the SDK reports, not when onLoad runs, so
        // a listener replaced in between still gets the result.
        rewardedAd.startLoad(object : MaxRewardedAdWrapper.RewardedLoadListener {
            override fun onLoaded(ad: MaxAd) {
                // reported_ecpm carries the same BidInfoHelper.ecpm value that the wrapper sends
                // again with each revenue impression.
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        creativeId = ad.creativeId,
                        subNetwork = ad.networkName,
                        auctionData = mapOf("reported_ecpm" to BidInfoHelper.ecpm(ad))
                    )
                )
            }

            override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        })
    }

    override fun onShowed(activity: Activity) {
        rewardedAd.show(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        rewardedAd.onShowed(activity, adSpace)
    }
}
