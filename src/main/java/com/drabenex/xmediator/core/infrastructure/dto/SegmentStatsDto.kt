/*
 * Converts domain SegmentStats into a list of JSON-ready SegmentStatsDto entries, one for each
 * entry of its all map, with the key stored as tf_id. The nested mapper copies the show counts,
 * scales two of the values down, and rebuilds each per-type map with string keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentStats
import com.google.gson.annotations.SerializedName

internal class SegmentStatsDto(
    @SerializedName("tf_id") private val tfId: Int,
    @SerializedName("sc") private val showCount: Int,
    @SerializedName("uat") private val uniqueAdTypes: Int,
    @SerializedName("utt") private val uniqueTypeTotal: Int,
    @SerializedName("by_type") private val adTypeStats: Map<String, AdTypeStatsDto>
) {
    object SegmentStatsMapper {
        fun SegmentStats?.toSegmentStatsList(): ArrayList<SegmentStatsDto>? {
            // A null SegmentStats or a null all map yields null, not an empty list.
            return this?.all?.map {
                SegmentStatsDto(
                    it.key,
                    it.value.showCount,
                    (it.value.uniqueAdTypes / 1000L).toInt(),
                    (it.value.uniqueTypeTotal / 1000L).toInt(),
                    it.value.byType.mapKeys { entry -> entry.key.value }.mapValues { entry ->
                        AdTypeStatsDto(
                            showCount = entry.value.showCount,
                            uniqueAdUnitIds = entry.value.uniqueAdUnitIds,
                            uniqueTotal = entry.value.uniqueTotal,
                            time = entry.value.time
                        )
                    }
                )
            }?.let { ArrayList(it) }
        }
    }
}
