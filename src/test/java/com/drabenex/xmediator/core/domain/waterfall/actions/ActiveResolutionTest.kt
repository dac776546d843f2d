/*
 * Checks isValidLoad, which decides whether a load callback from an instance still belongs to the
 * current load. It takes the active instance, or null, and the current lifecycle id.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Origin
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ActiveResolutionTest {

    /**
     * Builds a banner WaterfallInstanceResolutionInfo in which only the adapter id and an optional
     * Origin vary.
     */
    private fun instance(id: String, origin: Origin? = null) = WaterfallInstanceResolutionInfo(
        AdapterConfiguration(
            id, "net", null, "Cls", AdType.BANNER, emptyMap(), 1f, false, 1, PartnerMode.WATERFALL,
            null, true, false, null, null, null,
        ),
        origin,
    )

    @Test
    fun onlyCallbacksOfTheActiveLoadInThisLifecycleCount() {
        val active = instance("a")
        // With no active instance, the callback is accepted.
        assertTrue(isValidLoad(instance("a"), null, "lid"))
        assertTrue(isValidLoad(instance("a"), active, "lid"))
        assertFalse(isValidLoad(instance("b"), active, "lid"))
        // The same instance reused from an earlier lifecycle is a stale callback.
        val reused = instance("a", Origin("p", "w", "old"))
        assertFalse(isValidLoad(reused, active, "lid"))
        // The same reused instance is valid when the current lifecycle id is old, the third value
        // of its Origin, so the origin's lifecycle must match the one passed in.
        assertTrue(isValidLoad(reused, active, "old"))
    }
}
