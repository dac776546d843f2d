/*
 * Tests AdCacheStore's load scheduling, using a SizedCache whose size the test sets by hand after
 * each recorded result. store builds a config with eager placements a, b and c, lazy placement d,
 * and the given min and max cache size and parallelism. pendingPlacementIds returns the placements
 * to start now: an empty list when nothing needs loading, and null, as these tests show, when
 * every parallel slot is in use. Each test steps through recordSuccess, removeAd, fill or failures
 * and checks the next answer.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Concurrency
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdItem
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheSize
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AdCacheStoreTest {

    /** Only the size of the cache matters to the store. */
    private class SizedCache(override var size: Int = 0, override var session: AdCacheStore? = null) : AdCacheService {
        override fun add(result: AdClosedResult) = true
        override fun findCached(): AdClosedResult.Cached? = null
        override fun takeNext(): AdClosedResult? = null
        override fun getEntries(): List<AdClosedResult.Entry> = emptyList()
        override fun addObserver(observer: AdCacheService.AdCacheObserver) {}
        override fun removeObserver(observer: AdCacheService.AdCacheObserver) {}
    }

    /**
     * Shared with the store, so setting size changes what the store sees on its next call.
     */
    private val cache = SizedCache()

    /**
     * Only min, max and parallelism vary between tests; the retry settings and cache type stay
     * fixed.
     */
    private fun store(min: Int, max: Int, parallelism: Int) = AdCacheStore(
        AdTypeConfig(
            eagerPlacements = listOf(AdItem("a", true, false), AdItem("b", true, false), AdItem("c", true, false)),
            lazyPlacements = listOf(AdItem("d", false, true)),
            cacheConfiguration = CacheSize(min, max),
            retry = Retry(1000L, 3, 2),
            concurrency = Concurrency(parallelism),
            adCacheType = AdCacheType.interstitialType,
        ),
        cache,
        AdCacheType.interstitialType,
        RetryBackoff(Retry(1000L, 3, 2)),
    )

    @Test
    fun fillsUpToMaxWithinParallelismAndRefillsOnlyBelowMin() = runBlocking {
        val store = store(min = 1, max = 3, parallelism = 2)

        // With parallelism 2, the first two eager placements start; a and b then hold both slots,
        // so the next call gives null.
        assertEquals(listOf("a", "b"), store.pendingPlacementIds())
        assertNull(store.pendingPlacementIds())

        // a has finished and the cache holds 1 of max 3, so one slot is free and a starts again.
        store.recordSuccess("a"); cache.size = 1
        assertEquals(listOf("a"), store.pendingPlacementIds())
        store.recordSuccess("a"); cache.size = 2
        store.recordSuccess("b"); cache.size = 3
        // a and b have both finished with the cache at 3, which equals max: nothing to load and no
        // slot busy, so empty rather than null.
        assertEquals(emptyList<String>(), store.pendingPlacementIds())

        cache.size = 1
        // At 1 the cache equals min, which is not below it, so there is no refill.
        assertEquals(emptyList<String>(), store.pendingPlacementIds())
        cache.size = 0
        // At 0, below min 1, a and b start again within parallelism 2.
        assertEquals(listOf("a", "b"), store.pendingPlacementIds())
    }

    @Test
    fun aCachedAdLeavingKeepsTheReloadOfItsPlacementInFlight() = runBlocking {
        val store = store(min = 1, max = 3, parallelism = 2)
        assertEquals(listOf("a", "b"), store.pendingPlacementIds())
        store.recordSuccess("a"); cache.size = 1
        assertEquals(listOf("a"), store.pendingPlacementIds())

        // The cached ad of "a" is taken while "a" and "b" still load: both slots stay in use.
        cache.size = 0
        store.removeAd("a")
        // removeAd("a") while a's reload is in flight does not free its slot: a and b still hold
        // both slots, so the answer is null.
        assertNull(store.pendingPlacementIds())
    }

    @Test
    fun lazyPlacementsLoadOnRequestAndFailedOnesWaitForTheBackoff() = runBlocking {
        val store = store(min = 0, max = 4, parallelism = 4)
        // With min 0, an empty cache is not below min, so nothing starts on its own.
        assertEquals(emptyList<String>(), store.pendingPlacementIds())

        // Asking for lazy d starts it together with the eager placements: four loads within max 4
        // and parallelism 4.
        store.fill("d")
        assertEquals(listOf("a", "b", "c", "d"), store.pendingPlacementIds())
        store.recordFailure("d")
        store.recordNoFill("c")
        // After a failure and a no-fill, c and d are left out of the next batch while they wait;
        // the rest of the answer is not checked.
        assertEquals(emptyList<String>(), store.pendingPlacementIds().orEmpty().filter { it == "c" || it == "d" })
        val wait = store.nextRetryDelay()!!.delayMillis
        // The backoff wait must fall between 1 and 2000 ms.
        assertTrue("$wait", wait in 1..2000)

        store.remove("d")
        // After d is removed and the store cleared, no retry is pending, so nextRetryDelay is
        // null.
        store.clear()
        assertNull(store.nextRetryDelay())
    }
}
