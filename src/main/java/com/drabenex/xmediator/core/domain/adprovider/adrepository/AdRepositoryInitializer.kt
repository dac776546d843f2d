/*
 * Fills the ad caches from a repository configuration. For each per-type entry, it gets the
 * repository for that entry's cache type from the registry and asks it to cache ads. Banner
 * entries are skipped while the banner toggle is off. A phone-size banner entry fills two caches:
 * the detected device size gets the entry unchanged, and the other size gets a converted copy. A
 * null configuration is only logged, and nothing is cached.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adrepository.utils.BannerSizeDetector
import com.drabenex.xmediator.core.domain.adrepository.utils.EntryConverter
import com.drabenex.xmediator.core.domain.adrepository.utils.adRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdRepositoryInitializer(
    private val adRepositoryServiceFactory: AdRepositoryRegistry,
    private val detectBannerSize: BannerSizeDetector
) {
    /**
     * Entries are handled in the configuration's order, and each suspending cacheAd call is
     * awaited before the next entry starts.
     */
    suspend fun initialize(adRepositoryConfig: AdRepositoryConfig?) {
        if (adRepositoryConfig == null) {
            XMediatorLogger.info(Category.adRepository) { "Refactor - No Ad Repository Configurations found." }
            return
        }

        // The size is detected once before the loop, so every phone banner entry maps to the same
        // pair of sizes.
        val bannerSize = detectBannerSize.detect()
        XMediatorLogger.info(Category.adRepository) {
            "Refactor - Init Ad Repository with Ad Repo Conf $adRepositoryConfig "
        }

        // The toggle is read for each banner entry, while non-banner entries never consult it.
        adRepositoryConfig.adTypeConfigs.forEach { entry ->
            if (entry.adCacheType is AdCacheType.BannerCacheType &&
                !XMediatorToggles.adRepositoryBannerEnabled
            ) {
                // Ignore configuration because the Ad Repository Banner Toggle is disabled
                return@forEach
            }
            val adCacheType = entry.adCacheType
            // Only the Phone size triggers the two-cache split. A Tablet banner entry falls to the
            // else branch and fills only the Tablet cache.
            if (adCacheType is AdCacheType.BannerCacheType && adCacheType.size == Banner.Size.Phone) {
                // Phone banner configurations fill both the detected size cache and the flipped size cache

                // 1. Initialize banner cache for the detected size
                val adRepositoryService =
                    adRepositoryServiceFactory.getOrCreate(
                        AdCacheType.BannerCacheType(
                            bannerSize
                        )
                    )
                // The unconverted entry goes to the cache for the detected size, whatever that
                // size is. For example, a detected Phone size gets the phone entry as is.
                adRepositoryService.cacheAd(entry)

                // 2. Initialize banner cache for the non-detected size with the converted configuration
                val flippedBannerSize =
                    if (bannerSize == Banner.Size.Tablet) Banner.Size.Phone else Banner.Size.Tablet
                val flippedAdRepositoryService =
                    adRepositoryServiceFactory.getOrCreate(
                        AdCacheType.BannerCacheType(
                            flippedBannerSize
                        )
                    )
                // The converted copy is what the flipped-size cache receives, so it never caches
                // the original phone entry.
                val convertedEntry =
                    EntryConverter.convert(
                        config = entry
                    )
                flippedAdRepositoryService.cacheAd(convertedEntry)
            } else {
                // Non-banner entries and non-phone banner entries use their own cache type.
                // Repeated types get the same repository from the registry.
                val adRepositoryService = adRepositoryServiceFactory.getOrCreate(entry.adCacheType)
                adRepositoryService.cacheAd(entry)
            }
        }
    }
}
