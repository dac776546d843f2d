package games.my.mrgs.showcase.internal.data.storage

import androidx.annotation.RestrictTo

/**
 * Stored form of a roller and its campaigns.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class RollerAdsEntity(val id: String, val campaigns: List<CampaignEntity>)

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class CampaignEntity(val id: String, val image: String, val video: String?, val url: String?)
