package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import com.drabenex.xmediator.core.domain.adrepository.entities.AdItem
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.time.Duration.Companion.minutes

/**
 * The init response as Gson reads it, mapped to the domain, with the defaults
 * that stand in for absent keys.
 */
class InitResponseDtoTest {

    private val gson = Gson()

    /**
     * Both steps happen in one call, so parse and mapping errors surface the same way in every
     * test.
     */
    private fun init(json: String) = gson.fromJson(json, InitResponseDto::class.java).toDomain()

    /**
     * The smallest JSON the tests treat as valid: a session id, empty partners and toggles, an
     * empty remote config, and the two stats hours.
     */
    private val minimal =
        """{"session_id":"s","partners":[],"stats":{"history_hours":1,"max_history_hours":2},"toggles":[],"remote_config":{}}"""

    @Test
    fun `a minimal response takes the defaults`() {
        val response = init(minimal)

        assertEquals("s", response.sessionId)
        // With no pacing key, the sleep duration defaults to 10000 ms.
        assertEquals(10000L, response.pacingSleepDuration)
        assertSame(LoggersConfiguration.disabled, response.loggersConfiguration)
        assertEquals(emptyMap<String, Any>(), response.mappings)
        // An absent init timeout reads as 0, and the optional blocks checked after it read as
        // null.
        assertEquals(0L, response.initTimeout)
        assertFalse(response.isTestDevice)
        assertNull(response.retryLoadConfiguration)
        assertNull(response.maxSessionBackgroundTime)
        assertNull(response.adRepositoryConfig)
        assertNull(response.abTests)
        assertEquals(1, response.stats.historyHours)
        assertEquals(2, response.stats.maxHistoryHours)
    }

    @Test(expected = UninitializedPropertyAccessException::class)
    fun `a response without its session id fails to map`() {
        init("""{"partners":[],"stats":{},"toggles":[],"remote_config":{}}""")
    }

    @Test
    fun `optional blocks map with their own defaults`() {
        val response = init(
            """{"session_id":"s","stats":{},"toggles":[],"remote_config":{},
            "max_session_background_time":1800000,
            "partners":[
              {"id":"5","name":"IronSource","classname":"a.B","params":{"app_key":"k"},"mode":2,"early_init":true,"init_timeout":7},
              {"id":"6","name":"Other","classname":"c.D"}],
            "ab_tests":[{"id":"t1","group":"b"}],
            "mappings":{"m":{"name":"n","networks":{"a":"b"}}},
            "ar":{"itt":{"min":1,"max":3,"parallelism":2,"eager_placements":[{"name":"p1","is_preload":true},{"name":"p2"}]}},
            "loggers":{"remote":{"server":{"bulk_endpoint":"http://127.0.0.1:1/logs"},"pattern":"%m",
              "categories":{"WATERFALL":"INFO","BANNER":"LOUD"}}},
            "ssc":{"ret_sec":60,"max_rec":5,"iut_ms":250}}"""
        )

        val (ironSource, other) = response.partners
        assertEquals(PartnerMode.SERVER_BIDDING, ironSource.mode)
        assertEquals(mapOf("app_key" to "k"), ironSource.params)
        assertEquals(7L, ironSource.initTimeout)
        assertTrue(ironSource.earlyInit)
        assertEquals(PartnerMode.WATERFALL, other.mode)
        assertEquals(emptyMap<String, Any>(), other.params)
        assertEquals(0L, other.initTimeout)

        // 1800000 ms read as a Duration is 30 minutes.
        assertEquals(30.minutes, response.maxSessionBackgroundTime)
        assertEquals("b", response.abTests!!.single().group)
        assertEquals(mapOf("a" to "b"), response.mappings.getValue("m").networks)

        // No retry block: the fixed default; a placement without flags is neither preloaded nor lazy.
        val interstitial = response.adRepositoryConfig!!.adTypeConfigs.single()
        assertEquals(Retry(3000L, 4, 2), interstitial.retry)
        // p1's is_preload true gives true in both boolean positions of its AdItem, and p2, with no
        // flags, gets false in both.
        assertEquals(listOf(AdItem("p1", true, true), AdItem("p2", false, false)), interstitial.eagerPlacements)
        assertEquals(emptyList<AdItem>(), interstitial.lazyPlacements)

        // A category with an unknown level is dropped; a missing token becomes empty.
        val remote = response.loggersConfiguration.remote!!
        // INFO on WATERFALL lets WARN through. For BANNER even ERROR is refused, since that
        // category is gone.
        assertTrue(remote.allows("WATERFALL", Level.WARN))
        assertFalse(remote.allows("BANNER", Level.ERROR))
        assertEquals("", remote.server.token)
        // Only a remote block is given, so local stays null.
        assertNull(response.loggersConfiguration.local)

        // The update interval never goes below a second.
        assertEquals(1000L, response.segmentationSessionConfiguration!!.intervalUpdateTimeMs)
    }
}
