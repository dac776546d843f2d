/*
 * Holds a roller's id and its ordered campaigns, built either from JSON or from a stored
 * RollerAdsEntity. JSON parsing logs and skips any campaign that throws, so the list can be
 * shorter than the array. Campaigns are removed by index, and toJson hands back the source object,
 * which does not reflect removals.
 */
package games.my.mrgs.showcase.internal.data

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.showcase.internal.data.storage.RollerAdsEntity
import org.json.JSONObject

private const val J_ID = "id"
private const val J_CAMPAIGNS = "campaigns"

private val TAG = RollerAds::class.java.simpleName

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class RollerAds {

    val id: String
    private val campaignList: MutableList<Campaign> = mutableListOf()

    val campaignsSize: Int get() = campaignList.size
    /**
     * Returns a copy, so callers cannot change the internal list; removeCampaign is the only way
     * to remove entries.
     */
    val campaigns: List<Campaign> get() = campaignList.toList()

    private val originalJson: JSONObject

    constructor(json: JSONObject) {
        // getString throws JSONException when the id key is missing.
        id = json.getString(J_ID).requireNotEmpty { "RollerAds id cannot be empty." }
        originalJson = json
        // A missing or non-array campaigns value leaves the list empty.
        json.optJSONArray(J_CAMPAIGNS)?.let { jsonArray ->
            val count = jsonArray.length()
            for (i in 0 until count) {
                try {
                    val jsonCampaign = jsonArray.getJSONObject(i)
                    campaignList += Campaign(jsonCampaign)
                } catch (e: Exception) {
                    MRGSLog.error("$TAG couldn't parse campaign, cause: ", e)
                }
            }
        }
    }

    constructor(entity: RollerAdsEntity) {
        id = entity.id
        // Entity-built instances have no source JSON, so toJson returns an empty object for them.
        originalJson = JSONObject()
        entity.campaigns.forEach { campaignEntity ->
            campaignList += Campaign(campaignEntity)
        }
    }

    fun removeCampaign(index: Int): Campaign {
        // Throws IndexOutOfBoundsException when index is outside 0 until campaignsSize.
        return campaignList.removeAt(index)
    }

    fun toJson(): JSONObject = originalJson
}
