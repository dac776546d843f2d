package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.initialization.settings.Settings
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * A settings response as the back end sends it fills the toggles and configures the loggers.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsResponseTest {

    @After
    fun tearDown() {
        XMediatorToggles.update(emptySet())
        XMediatorLogger.setLoggers(emptyList())
    }

    private fun settingsOf(body: String): Settings = Gson().fromJson(body, SettingsResponseDto::class.java).settings

    @Test
    fun togglesFollowTheLastResponse() {
        XMediatorToggles.update(
            settingsOf("""{"toggles":["instance_caching","background_postbid","autorefresh_network_sdk_levelplay"]}""").toggles
        )
        assertTrue(XMediatorToggles.isInstanceCachingEnabled)
        assertTrue(XMediatorToggles.isInstanceCachingEnabled())
        assertTrue(XMediatorToggles.isBackgroundPostbidEnabled())
        assertFalse(XMediatorToggles.isPostbidAfterFfiEnabled())
        // Per-network toggles carry the network name in lower case
        assertTrue(XMediatorToggles.autorefreshNetworkSdkEnabled("LevelPlay"))
        assertFalse(XMediatorToggles.autorefreshNetworkSdkEnabled("AppLovin"))
        assertFalse(XMediatorToggles.autorefreshNetworkSdkEnabled(null))

        // A later response replaces the whole set: toggles it lacks are off again
        XMediatorToggles.update(settingsOf("""{"toggles":["ad_provider_refactor"]}""").toggles)
        assertTrue(XMediatorToggles.adProviderRefactor)
        assertFalse(XMediatorToggles.isInstanceCachingEnabled)
        assertEquals(setOf("ad_provider_refactor"), XMediatorToggles.getAll())
    }

    @Test
    fun theLocalLoggerUsesTheResponsesPatternAndDropsUnknownLevels() = runBlocking {
        val settings = settingsOf(
            """
            {"toggles":[],
             "loggers":{"local":{"pattern":"{level}|{message}",
                                 "categories":{"SEGMENTATION":"WARN","WATERFALL":"VERBOSE"}}}}
            """.trimIndent()
        )
        // No remote block: no Papertrail logger
        assertNull(settings.loggersConfiguration.remote)
        XMediatorLogger.setLoggers(LoggersFactory().create(settings.loggersConfiguration))

        XMediatorLogger.info(Category.segmentation) { "below WARN" }
        XMediatorLogger.error(Category.segmentation) { "stats failed" }
        // VERBOSE is no level: the category is dropped and logs nothing
        XMediatorLogger.error(Category.waterfall) { "dropped category" }

        val deadline = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag("[XMed:SEGMENTATION]").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        Thread.sleep(100)
        assertEquals(listOf("ERROR|stats failed"), ShadowLog.getLogsForTag("[XMed:SEGMENTATION]").map { it.msg })
        assertTrue(ShadowLog.getLogsForTag("[XMed:WATERFALL]").isEmpty())
    }

    @Test
    fun aResponseWithoutLoggersDisablesThem() = runBlocking {
        assertTrue(LoggersFactory().create(settingsOf("""{"toggles":[]}""").loggersConfiguration).isEmpty())
    }
}
