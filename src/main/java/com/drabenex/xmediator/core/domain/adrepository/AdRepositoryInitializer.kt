/*
 * Starts a filler for each configured ad cache type, using the banner size detected at startup.
 * Banner types are skipped unless the banner toggle is on. A phone banner config starts two
 * fillers: one for the detected size with the config as given, and one for the opposite size with
 * a converted config.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adrepository.utils.BannerSizeDetector
import com.drabenex.xmediator.core.domain.adrepository.utils.EntryConverter
import com.drabenex.xmediator.core.domain.adrepository.utils.adRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class AdRepositoryInitializer(
    private val adRepositoryServiceFactory: AdRepositoryRegistry,
    private val detectBannerSize: BannerSizeDetector
) {

    suspend fun initialize(config: AdRepositoryConfig?) {
        // A null config starts no fillers. The banner size is not detected in that case.
        if (config == null) {
            XMediatorLogger.info(Category.adRepository) { "No Ad Repository Configurations found." }
            return
        }

        // The size is detected once, even when no banner config is present.
        val size = detectBannerSize.detect()
        XMediatorLogger.info(Category.adRepository) { "Init Ad Repository 1.0 with Ad Repo Conf $config " }

        config.adTypeConfigs.forEach { adTypeConfig ->
            val cacheAdType = adTypeConfig.adCacheType
            val shouldEnablePlacement = isNotBannerCacheType(cacheAdType) || XMediatorToggles.adRepositoryBannerEnabled
            if (shouldEnablePlacement) {
                // A phone banner config fills the detected size and the other banner size
                if (cacheAdType is AdCacheType.BannerCacheType && cacheAdType.size == Banner.Size.Phone) {
                    // If the detected size is Tablet, the original config goes to Tablet and the
                    // converted one to Phone. If it is Phone, the reverse happens.
                    adRepositoryServiceFactory.getAdProvider(AdCacheType.BannerCacheType(size)).startFiller(adTypeConfig)
                    adRepositoryServiceFactory.getAdProvider(AdCacheType.BannerCacheType(size.other())).startFiller(EntryConverter.forOtherBannerSize(adTypeConfig))
                } else {
                    adRepositoryServiceFactory.getAdProvider(cacheAdType).startFiller(adTypeConfig)
                }
            }
        }
    }

    /**
     * Anything other than Tablet maps to Tablet.
     */
    private fun Banner.Size.other(): Banner.Size = when {
        this == Banner.Size.Tablet -> Banner.Size.Phone
        else -> Banner.Size.Tablet
    }

    private fun isNotBannerCacheType(it: AdCacheType) = it !is AdCacheType.BannerCacheType
}
