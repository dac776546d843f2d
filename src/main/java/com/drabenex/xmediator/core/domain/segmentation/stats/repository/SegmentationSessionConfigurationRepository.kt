package com.drabenex.xmediator.core.domain.segmentation.stats.repository

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration
import kotlinx.coroutines.flow.Flow

/**
 * The segmentation configuration the server sent last; configuration emits null until one is
 * saved, getConfiguration() then answers the default.
 */
internal interface SegmentationSessionConfigurationRepository {
    val configuration: Flow<SegmentationSessionConfiguration?>

    suspend fun getConfiguration(): SegmentationSessionConfiguration

    suspend fun save(configuration: SegmentationSessionConfiguration)
}
