/*
 * Holds APS bid responses, keyed by slot id, until a LevelPlay load for that slot uses them. The
 * public setters wrap each response in a JSON object keyed by its ad unit type and store it,
 * replacing any earlier entry for the same slot. setLevelPlayAPSNetworkDataFor later removes the
 * entry and hands it to LevelPlay.setNetworkData under "APS". Each response is therefore used at
 * most once, and its setter must run before the matching load for the data to apply.
 */
package com.drabenex.xmediator.mediation.levelplay.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.LevelPlay

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

object LevelPlayMediationAPS {
    private val responses: ConcurrentHashMap<String, JSONObject> = ConcurrentHashMap()

    @JvmStatic
    fun setBannerResponse(slotId: String, response: JSONObject) =
        setResponse(slotId, IronSource.AD_UNIT.BANNER to response)

    @JvmStatic
    fun setInterstitialResponse(slotId: String, response: JSONObject) =
        setResponse(slotId, IronSource.AD_UNIT.INTERSTITIAL to response)

    @JvmStatic
    fun setRewardedResponse(slotId: String, response: JSONObject) =
        setResponse(slotId, IronSource.AD_UNIT.REWARDED_VIDEO to response)

    private fun setResponse(slotIdAPS: String, response: Pair<IronSource.AD_UNIT, JSONObject>) {
        XMediatorLogger.info(Category.levelPlay) { "APS ${if (responses[slotIdAPS] == null) "adding" else "replacing"} response for slotId $slotIdAPS" }

        // The wrapper holds exactly one key, the AD_UNIT's toString(), whose value is the raw
        // response.
        val data = JSONObject()
        data.put(response.first.toString(), response.second)
        responses[slotIdAPS] = data
    }

    /**
     * Removing the entry instead of reading it makes each response single-use; a null slot id
     * never matches an entry.
     */
    private fun popResponseFor(slotIdLevelPlay: String?): JSONObject? {
        if (slotIdLevelPlay == null) return null
        return responses.remove(slotIdLevelPlay)
    }

    internal fun setLevelPlayAPSNetworkDataFor(slotIdLevelPlay: String?) {
        // With no stored response for the slot, LevelPlay's network data is left untouched.
        val response = popResponseFor(slotIdLevelPlay) ?: return

        XMediatorLogger.info(Category.levelPlay) { "APS setting params for slotId $slotIdLevelPlay" }

        LevelPlay.setNetworkData("APS", response)
    }
}
