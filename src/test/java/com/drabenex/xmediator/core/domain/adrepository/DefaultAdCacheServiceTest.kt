/*
 * Checks DefaultAdCacheService with room for two results. The cache keeps the highest eCPMs and
 * destroys the ad it pushes out. A result that ranks below both kept ones is turned away.
 * Observers see each add and each removal in order. Reads then come out highest first, and each
 * read takes one entry.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.banner.RefreshInterval
import com.drabenex.xmediator.core.domain.cache.ResultCache
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DefaultAdCacheServiceTest {

    /**
     * Minimal Loadable whose destroy only sets a flag, so the test can see which ad the cache
     * destroyed.
     */
    private class Ad : Loadable {
        override var loadListener: LoadableListener? = null
        var destroyed = false
        override fun load() {}
        override fun destroy() { destroyed = true }
    }

    /**
     * Only the name and eCPM vary; everything in LoadResult2 is fixed. For example, result("mid",
     * 3f) gives the instance "mid" with id "mid-id", eCPM 3 and a new Ad unless one is passed.
     */
    private fun result(name: String, ecpm: Float, ad: Ad = Ad()) = AdClosedResult(
        PlacementInstance(name, "$name-id", InstanceValue(ecpm, 1), "placement"),
        LoadOutcome(
            ad,
            LoadResult2(
                "placement", AdType.INTERSTITIAL, LifecycleInfo("lid", 0, Clock()), "w", WaterfallInfo(), true,
                null, emptyList(), ResolutionMode.BASIC, null, null,
                WaterfallSettings(RefreshInterval.Disabled.INSTANCE, null), null,
            ),
        ),
    )

    @Test
    fun keepsTheBestUpToMaxSizeDestroysThePushedOutAndTellsObservers() {
        val service = DefaultAdCacheService(ResultCache("test"), 2, AdCacheType.interstitialType)
        val events = mutableListOf<String>()
        service.addObserver(object : AdCacheService.AdCacheObserver {
            override fun onAdded(added: PlacementInstance) { events += "+${added.name}" }
            override fun onAdRemoved(removed: PlacementInstance) { events += "-${removed.name}" }
        })

        val low = Ad()
        assertTrue(service.add(result("low", 1f, low)))
        assertTrue(service.add(result("high", 5f)))
        // With high (5) and low (1) held and the size at 2, mid (3) pushes out low. The events
        // show "-low" before "+mid", and low's ad is destroyed.
        assertTrue(service.add(result("mid", 3f)))
        assertTrue(low.destroyed)
        // At 0.5, lowest ranks below both kept results, so add returns false. Observers still get
        // "-lowest" with no "+lowest" before it.
        assertFalse(service.add(result("lowest", 0.5f)))
        assertEquals(2, service.size)
        assertEquals(listOf("+low", "+high", "-low", "+mid", "-lowest"), events)

        // takeNext yields the highest eCPM first and consumeCached then yields mid. findCached
        // finds nothing afterwards, so each of the two calls removed one entry.
        assertEquals("high", service.takeNext()!!.adInstance.name)
        assertEquals("mid", service.consumeCached()!!.adInstance.name)
        assertNull(service.findCached())
    }
}
