/*
 * Keeps a registry of rewarded wrappers keyed by generated string ids, exposed as static methods
 * for Java-side callers. create hands back the id, and every later call looks the wrapper up by
 * it. An unknown or destroyed id makes load and show do nothing and isReady return false. destroy
 * also drops the entry, so an id cannot be reused after it.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object RewardedProxy {

    /**
     * This factory is a var, so code in this object can replace how wrappers are built.
     */
    private var createRewarded: () -> Rewarded = { Rewarded() }

    /**
     * Entries stay here until destroy removes them.
     */
    private val rewardeds = mutableMapOf<String, Rewarded>()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        testMode: Boolean,
        showAdLabel: Boolean,
        listener: UnityRewardedListener
    ): String {
        // A random UUID gives each instance its own id, even when the same placement is created
        // twice.
        val rewardedInstanceId = UUID.randomUUID().toString()
        val rewarded = createRewarded()
        rewarded.create(activity, placementId, testMode, showAdLabel, listener)
        // The wrapper's create only queues work, so the id is registered and returned before the
        // core ad exists.
        rewardeds[rewardedInstanceId] = rewarded
        return rewardedInstanceId
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean {
        return rewardeds[instanceId]?.isReady() ?: false
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        rewardeds[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        rewardeds[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        rewardeds[instanceId]?.show(activity, adSpace)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed first, so a second destroy with the same id finds nothing and does
        // nothing.
        rewardeds.remove(instanceId)?.destroy()
    }
}
