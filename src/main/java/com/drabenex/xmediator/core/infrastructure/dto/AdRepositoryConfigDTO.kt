/*
 * Maps the repository configuration parsed from JSON by Gson into the domain AdRepositoryConfig.
 * toAdRepositoryConfig converts each ad-type block that is present into an AdTypeConfig through
 * AdTypeConfigDTO.toAdTypeConfig and tags it with its AdCacheType. It then passes parallelism and
 * the converted cache report settings through alongside that list.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.google.gson.annotations.SerializedName

internal data class AdRepositoryConfigDTO(
    @SerializedName("ban") private val banner: AdTypeConfigDTO?,
    @SerializedName("ban_m") private val bannerMrec: AdTypeConfigDTO?,
    @SerializedName("itt") private val interstitial: AdTypeConfigDTO?,
    @SerializedName("rew") private val rewarded: AdTypeConfigDTO?,
    @SerializedName("parallelism") private val parallelism: Int?,
    @SerializedName("cre") private val cacheReportConfig: CacheReportConfigDTO?
) {
    fun toAdRepositoryConfig(): AdRepositoryConfig {
        // Absent ad-type blocks are skipped, so the list holds zero to four entries, always in the
        // order banner, MREC, interstitial, rewarded.
        val adTypes = mutableListOf<AdTypeConfig>()
        banner?.let { adTypes.add(it.toAdTypeConfig(AdCacheType.phoneBannerType)) }
        bannerMrec?.let { adTypes.add(it.toAdTypeConfig(AdCacheType.mrecBannerType)) }
        interstitial?.let { adTypes.add(it.toAdTypeConfig(AdCacheType.interstitialType)) }
        rewarded?.let { adTypes.add(it.toAdTypeConfig(AdCacheType.rewardedType)) }
        return AdRepositoryConfig(
            adTypes,
            parallelism,
            cacheReportConfig?.toDomain()
        )
    }
}
