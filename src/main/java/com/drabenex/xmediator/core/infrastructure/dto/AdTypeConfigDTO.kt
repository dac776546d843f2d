/*
 * Converts one ad type's JSON settings into the domain AdTypeConfig. toAdTypeConfig builds the
 * cache bounds, concurrency and retry values from the fields and maps the eager and lazy placement
 * lists through mapPlacements. It attaches the AdCacheType supplied by the caller, because the
 * JSON block itself does not carry its type.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Concurrency
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdItem
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheSize
import com.google.gson.annotations.SerializedName

internal data class AdTypeConfigDTO(
    @SerializedName("min")
    private val minCache: Int,
    @SerializedName("max")
    private val maxCache: Int,
    @SerializedName("eager_placements")
    private val eagerPlacements: List<PlacementDto>?,
    @SerializedName("lazy_placements")
    private val lazyPlacements: List<PlacementDto>?,
    @SerializedName("parallelism")
    private val parallelism: Int,
    @SerializedName("retry")
    private val retryDTO: RetryDTO?
) {
    fun toAdTypeConfig(adCacheType: AdCacheType): AdTypeConfig {
        val eagerPlacementItems = eagerPlacements.mapPlacements()
        val lazyPlacementItems = lazyPlacements.mapPlacements()
        val cacheSize = CacheSize(minCache, maxCache)
        val concurrency = Concurrency(parallelism)
        // A missing retry block falls back to fixed default values instead of failing the
        // conversion.
        val retry = retryDTO?.toDomain() ?: Retry(3000L, 4, 2)
        return AdTypeConfig(
            eagerPlacementItems,
            lazyPlacementItems,
            cacheSize,
            retry,
            concurrency,
            adCacheType
        )
    }

    private fun List<PlacementDto>?.mapPlacements(): List<AdItem> {
        // Null flags become false, except that a missing isLazy copies isPreload: isPreload true
        // with isLazy null yields AdItem(name, true, true).
        fun PlacementDto.toAdItem() = AdItem(name, isPreload ?: false, isLazy ?: isPreload ?: false)
        // A null list maps to an empty list rather than null, so AdTypeConfig always receives a
        // list.
        return this?.map { it.toAdItem() } ?: emptyList()
    }
}
