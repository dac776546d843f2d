package games.my.mrgs.showcase.internal.data

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.showcase.internal.data.storage.CampaignEntity
import org.json.JSONObject

private const val J_ID = "id"
private const val J_IMAGE = "image"
private const val J_VIDEO = "video"
private const val J_URL = "url"

/**
 * One cross-promo campaign of the roller: its banner image, an optional video and the link it
 * opens. A campaign without an id or image throws.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Campaign {
    val id: String
    val image: String
    val video: String?
    val url: String?

    constructor(json: JSONObject) {
        id = json.getString(J_ID).requireNotEmpty { "Campaign id cannot be empty." }
        image = json.getString(J_IMAGE).requireNotEmpty { "Campaign $id image cannot be empty." }
        video = json.optString(J_VIDEO).takeIf { it.isNotEmpty() }
        url = json.optString(J_URL).takeIf { it.isNotEmpty() }
    }

    constructor(entity: CampaignEntity) {
        id = entity.id
        image = entity.image
        video = entity.video
        url = entity.url
    }
}
