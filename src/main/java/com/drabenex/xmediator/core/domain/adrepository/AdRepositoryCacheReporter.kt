/*
 * Builds an optional snapshot of cached ads and cached instances for a given phase, trimmed by
 * per-cache report configs. getCachedAd checks the feature toggle and the configs, and then runs
 * each cache that has both a config and a source through one generic selector. Ad entries and
 * instance records are grouped by partner name and mapped to CacheInstance, and each report keeps
 * the size of its full source list.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.CacheInstance
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheReportConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheState
import com.drabenex.xmediator.core.domain.adrepository.entities.CachesState
import com.drabenex.xmediator.core.domain.cache.CacheInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdRepositoryCacheReporter(
    private val adConfig: CacheReportConfig?,
    private val instanceConfig: CacheReportConfig?,
    private val adCache: AdCacheService?,
    private val instanceCache: InstanceCache?,
) : AdCacheReader {

    /**
     * Returns null when reporting is off or both configs are absent. Otherwise either half of the
     * result may be null if its config or its cache is missing.
     */
    override fun getCachedAd(phase: String): CachesState? {
        if (!XMediatorToggles.sendCacheReport) {
            return null
        }

        if (adConfig == null && instanceConfig == null) {
            return null
        }

        XMediatorLogger.info(Category.adRepositoryCache) { "Created with ad Config: $adConfig & instance Config: $instanceConfig" }

        // The ad half needs both adConfig and adCache. With only one of them, it stays null.
        val adCachesState = if (adConfig != null && adCache != null) {
            selectResults(adCache.getEntries(), adConfig, phase)
        } else {
            null
        }

        val instancesState = if (instanceConfig != null && instanceCache != null) {
            selectFromCache(instanceCache, instanceConfig, phase)
        } else {
            null
        }

        return CachesState(
            adCacheState = adCachesState,
            instanceCacheState = instancesState,
        ).also { XMediatorLogger.info(Category.adRepositoryCache) { "Created status: $it" } }
    }

    private companion object {
        fun selectResults(
            list: List<AdClosedResult.Entry>,
            config: CacheReportConfig,
            phase: String,
        ): CacheState {
            return selectResultsWith(
                list = list,
                config = config,
                instanceIdOf = { it.instance.name },
                toEntity = { it.toEntity() },
                phase = phase,
            )
        }

        fun selectFromCache(
            cache: InstanceCache,
            config: CacheReportConfig,
            phase: String,
        ): CacheState {
            return selectResultsWith(
                list = cache.getCachedInstances(),
                config = config,
                instanceIdOf = { it.partner },
                toEntity = { it.toEntity() },
                phase = phase,
            )
        }

        /**
         * Groups items by partner and caps each group at maxPartnerSize, which means no cap when
         * null. It then filters by partner and phase, converts the items, and caps the total at
         * maxSize. For example, with partner A holding 3 items and B holding 2, a maxPartnerSize
         * of 2 and a maxSize of 3 give A2+B2=4 items, cut to 3 in the final list, while the total
         * stays 5.
         */
        fun <T> selectResultsWith(
            list: List<T>,
            config: CacheReportConfig,
            instanceIdOf: (T) -> String,
            toEntity: (T) -> CacheInstance,
            phase: String,
        ): CacheState {
            // groupBy keeps first-seen partner order, which decides which items survive the final
            // maxSize cut.
            val groups = list.groupBy { item -> instanceIdOf(item) }
            val filtered: List<CacheInstance> = groups.flatMap { (_, group) ->
                val maxSize = config.maxPartnerSize ?: group.size
                group.take(maxSize)
            }.filter { item ->
                val id = instanceIdOf(item)
                // A null or empty partner list accepts every partner.
                val partnerAccepted = config.partnerFilter.isNullOrEmpty() || config.partnerFilter.contains(id)
                // The phase test does not depend on the item, so for one call it keeps either all
                // items or none.
                val phaseAccepted = config.phases.isEmpty() || config.phases.contains(phase)
                partnerAccepted && phaseAccepted
            }.map { item ->
                toEntity(item)
            }
            // The first argument counts the unfiltered source list, not the items that were kept.
            return CacheState(list.size, filtered.take(config.maxSize ?: filtered.size))
        }

        private fun AdClosedResult.Entry.toEntity(): CacheInstance {
            return CacheInstance(
                id = instance.instanceId,
                partner = instance.name,
                ecpm = instance.instanceValue.ecpm,
                priority = instance.instanceValue.priority,
            )
        }

        private fun CacheInfo.toEntity(): CacheInstance {
            return CacheInstance(
                id = id,
                partner = partner,
                ecpm = ecpm,
                priority = priority,
            )
        }
    }
}
