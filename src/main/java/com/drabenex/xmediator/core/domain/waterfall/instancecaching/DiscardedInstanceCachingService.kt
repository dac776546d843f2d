/*
 * Collects waterfall instances that lost, then turns them into discarded-instance records once a
 * threshold eCPM is known. tryAddInstances queues the instances of the given cache entries, and
 * setThreshold drains that queue, stamps each one with the threshold as its loss eCPM and hands
 * the batch to the injected InstanceStore. So for a given waterfall, tryAddInstances must run
 * before setThreshold, or its instances land in a later batch. The lookup methods never return a
 * cached entry: they log and return null or an empty list.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.cache.CacheInfo
import com.drabenex.xmediator.core.domain.cache.CacheLogTag
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Implementation of [InstanceCache] that does not do any
 * caching, but merely reports for how much each waterfall instance was
 * discarded from the waterfall result.
 */
internal class DiscardedInstanceCachingService(private val discardedCachedInstancesRepository: InstanceStore) :
    InstanceCache {

    /**
     * Instances waiting for a threshold; filled by tryAddInstances and emptied by setThreshold.
     */
    private val pendingInstances = ConcurrentLinkedQueue<WaterfallInstanceResolutionInfo>()

    override fun getCachedResult(instanceValue: InstanceValue): CacheEntry? {
        XMediatorLogger.debug(CacheLogTag.tag) { getBetterConfigThanOrNullTag() }
        return null
    }

    override fun createResult(instanceValue: InstanceValue): CacheEntry? {
        XMediatorLogger.debug(CacheLogTag.tag) { popBestTag() }
        return null
    }

    override fun tryAddInstances(waterfallConfigurations: ArrayList<CacheEntry>): Boolean {
        XMediatorLogger.debug(CacheLogTag.tag) { addTag() }

        if (!XMediatorToggles.isInstanceCachingEnabled()) {
            XMediatorLogger.debug(CacheLogTag.tag) { addDisabledMessage()
            }
            return false
        }

        // Entries whose origin failed with ALREADY_LOADED are left out and the rest are queued.
        // The return is addAll's result, so it is false when nothing is left after filtering.
        return pendingInstances.addAll(waterfallConfigurations
            .map { it.instance }
            .filterNot { it.origin?.failureReason == FailureReason.ALREADY_LOADED })
    }

    override fun getCachedInstances(): List<CacheInfo> {
        XMediatorLogger.debug(CacheLogTag.tag) { getAllTag() }
        return emptyList()
    }

    override fun setThreshold(threshold: Float?) {
        XMediatorLogger.debug(CacheLogTag.tag) { reportDiscardedTag() }

        if (!XMediatorToggles.isInstanceCachingEnabled()) {
            XMediatorLogger.debug(CacheLogTag.tag) { reportDisabledMessage() }
            return
        }

        // A null threshold returns early and leaves the queue untouched, so those instances wait
        // for the next non-null threshold.
        if (threshold == null) {
            XMediatorLogger.debug(CacheLogTag.tag) { reportNullEcpmMessage() }
            return
        }

        // The sequence polls until the queue is empty, so each pending instance is reported once.
        // Example: three queued instances and threshold 2.5 give three records, each with lossEcpm
        // 2.5.
        val discardedInstances = generateSequence { pendingInstances.poll() }.map {
            DiscardedCachedInstance(
                id = it.adapterConfiguration.id, lossEcpm = threshold, notifyParams = it.adapterConfiguration.notifyParams
            )
        }

        // The batch is passed on even when it is empty.
        discardedCachedInstancesRepository.setInstances(discardedInstances.toCollection(ArrayList()))
    }

    companion object {
        private fun getBetterConfigThanOrNullTag() =
            "NeverConfigurationCacheService.getBetterConfigThanOrNull"

        private fun popBestTag() = "NeverConfigurationCacheService.popBest"

        private fun getAllTag() = "NeverConfigurationCacheService.getAll"

        private fun reportDiscardedTag() = "NeverConfigurationCacheService.reportDiscardedInstances"

        private fun reportDisabledMessage() = "Won't report discarded instances, toggle is off."

        private fun addTag() = "NeverConfigurationCacheService.add"

        private fun addDisabledMessage() = "Won't add discarded instances, toggle is off."

        private fun reportNullEcpmMessage() =
            "Won't report discarded instances, success ecpm is null."
    }
}
