/*
 * Keeps waterfall cache entries in a size-limited ResultCache and tracks the ones that get
 * discarded. tryAddInstances splits incoming entries by the adapter's cacheable flag and adds the
 * cacheable ones. It then queues the non-cacheable entries and those trimmed past the size limit
 * in discardedInstances, skipping any whose failure reason is ALREADY_LOADED. setThreshold later
 * drains that queue into DiscardedCachedInstance records and hands them to the store.
 * getCachedResult gives out the cache head only when the requested value does not rank above the
 * head's key. The instance caching toggle gates both adding and reporting.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheKeys
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceStore
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

internal class WaterfallInstanceCache(
    val configurationCache: ResultCache<CacheEntry>,
    val discardedCachedInstancesRepository: InstanceStore,
    val cacheSizeLimit: Int,
) : InstanceCache {

    /**
     * discardInstances fills this queue and setThreshold empties it. Because it is a
     * ConcurrentLinkedQueue, adds and polls need no extra lock.
     */
    val discardedInstances = ConcurrentLinkedQueue<WaterfallInstanceResolutionInfo>()

    /**
     * Returns the result of addAll, or false when the toggle is off or nothing is cacheable.
     * Non-cacheable entries are still queued as discarded even when nothing is added.
     */
    override fun tryAddInstances(waterfallConfigurations: ArrayList<CacheEntry>): Boolean {
        if (!XMediatorToggles.isInstanceCachingEnabled) return false

        val (markedForCaching, notCacheable) =
            waterfallConfigurations.partition { it.info.adapterConfiguration.cacheable }

        val result = if (markedForCaching.isNotEmpty()) {
            log("Before adding, cache is ${configurationCache.size()}/$cacheSizeLimit")
            logAddingInstances(markedForCaching)

            configurationCache.addAll(markedForCaching).apply {
                log("After adding, cache is ${configurationCache.size()}/$cacheSizeLimit")
            }
        } else {
            log("No configurations to add.")
            false
        }

        discardInstances(notCacheable, "NonCacheable")
        // Trimming runs after the add, so newly added entries can also be pushed out. The entries
        // trimTo returns are queued with trigger SizeLimit.
        discardInstances(configurationCache.trimTo(cacheSizeLimit), "SizeLimit")

        return result
    }

    /**
     * Copies the items with toList before mapping, so the caller gets a snapshot.
     */
    override fun getCachedInstances(): List<CacheInfo> =
        configurationCache.items.toList().map {
            CacheInfo(
                it.info.adapterConfiguration.id,
                it.info.adapterConfiguration.partner,
                it.value.ecpm,
                it.value.priority
            )
        }

    /**
     * When the toggle is off or the threshold is null, the queue is left untouched and its entries
     * wait for a later call.
     */
    override fun setThreshold(threshold: Float?) {
        fun toggleOffMessage() = "Won't report discarded instances, toggle is off."
        fun nullEcpmMessage() = "Won't report discarded instances, success ecpm is null."

        if (!XMediatorToggles.isInstanceCachingEnabled) {
            XMediatorLogger.debug(CacheLogTag.tag) { toggleOffMessage() }
            return
        }

        if (threshold == null) {
            XMediatorLogger.debug(CacheLogTag.tag) { nullEcpmMessage() }
            return
        }

        // generateSequence stops at the first null poll, so everything queued at that moment is
        // drained. For example, two queued instances and threshold 1.5 give two records, each with
        // lossEcpm 1.5, and leave the queue empty.
        generateSequence { discardedInstances.poll() }
            .toList()
            .map {
                DiscardedCachedInstance(
                    id = it.adapterConfiguration.id,
                    lossEcpm = threshold,
                    notifyParams = it.adapterConfiguration.notifyParams
                )
            }.also {
                discardedCachedInstancesRepository.setInstances(ArrayList(it))
            }
    }

    // Takes the head of the cache only when the given value is not better than it.
    override fun getCachedResult(instanceValue: InstanceValue): CacheEntry? {
        // Locking on this keeps the head check and the poll on the same head when callers race.
        synchronized(this) {
            val currentValue = configurationCache.items.firstOrNull()

            if (currentValue != null) {
                // A value ranking strictly above the head's key is not served from cache; an equal
                // or lower value takes the head.
                if (instanceValue > CacheKeys.keyOf(currentValue.info.adapterConfiguration)) {
                    logNotBetter(currentValue, instanceValue)
                    return null
                }
                // poll removes the head, so each cached entry is handed out at most once.
                return configurationCache.poll().apply {
                    logPeekValue(this, instanceValue)
                }
            }
            logNotBetter(null, instanceValue)
        }
        return null
    }

    override fun createResult(instanceValue: InstanceValue): CacheEntry? =
        getCachedResult(instanceValue)

    private fun logAddingInstances(list: List<CacheEntry>) {
        log("adding ${list.size} instances ${list.joinToString(" | ") { "${it.info.adapterConfiguration.partner}-${it.info.origin?.failureReason?.description} : ${it.info.adapterConfiguration.key}" }}")
    }

    /**
     * Entries whose origin failed with ALREADY_LOADED are only logged and never queued, so they
     * are not reported as discarded.
     */
    private fun discardInstances(list: List<CacheEntry>, trigger: String) {
        fun describeRequest(it: WaterfallInstanceResolutionInfo) =
            "${it.adapterConfiguration.id}:${it.adapterConfiguration.partner}"

        fun alreadyLoadedMessage(info: WaterfallInstanceResolutionInfo) =
            "Won't discard ${info.adapterConfiguration.partner} because of already loaded"

        if (list.isEmpty()) {
            log("No discarded instances to report for trigger: $trigger")
            return
        }

        log("${list.size} discarded instances candidates to be reported for trigger: $trigger")

        val discardedItemsMapped = list.map(CacheEntry::info)
        val result = mutableListOf<WaterfallInstanceResolutionInfo>()
        discardedItemsMapped.forEach { info ->
            if (info.origin?.failureReason == FailureReason.ALREADY_LOADED) {
                XMediatorLogger.debug(CacheLogTag.tag) {
                    alreadyLoadedMessage(info)
                }
            } else {
                result.add(info)
            }
        }

        if (result.isNotEmpty()) {
            log("Adding to discarded list: ${result.joinToString(",", "[", "]", transform = ::describeRequest)}")
            discardedInstances.addAll(result)
        } else {
            log("No instances to discard")
        }
    }

    private fun logPeekValue(item: CacheEntry?, instanceValue: InstanceValue) {
        log("peekValue ${item?.info?.adapterConfiguration?.partner}/${item?.let { CacheKeys.keyOf(it.info.adapterConfiguration) }} ${if (item != null) "found" else "no found"} better than $instanceValue")
    }

    private fun logNotBetter(item: CacheEntry?, instanceValue: InstanceValue?) {
        if (item != null) {
            log("peekValue ${item.info.adapterConfiguration.partner}/${CacheKeys.keyOf(item.info.adapterConfiguration)} not better than $instanceValue")
        } else {
            log("Cache is empty, not better than $instanceValue")
        }
    }

    /**
     * Each message is prefixed with the cache's name and logged at info level under CacheLogTag.
     */
    private fun log(message: String) {
        fun formatLog(cache: WaterfallInstanceCache, message: String) =
            "${cache.configurationCache.name} -> $message "

        XMediatorLogger.info(CacheLogTag.tag) { formatLog(this, message) }
    }

}
