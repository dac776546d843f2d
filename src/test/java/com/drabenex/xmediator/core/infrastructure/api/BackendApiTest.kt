package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.LifecycleScope
import com.drabenex.xmediator.core.infrastructure.dto.NextPhase
import com.drabenex.xmediator.core.infrastructure.dto.SdkVersionDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.stub.XMediatorBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The project's Retrofit APIs and DTOs against the stand-in back end, reached through
 * HostSupplier.host.
 */
class BackendApiTest {

    private lateinit var backend: XMediatorBackend
    private lateinit var retrofit: Retrofit

    private val app = AppDto("stub-app-key", "android", "com.example.app", "1.0")
    private val sdk = SdkVersionDto(clientVersion = null, adapterVersions = emptyMap())
    private val device = DeviceDto("15", "robolectric", "robolectric", "en")
    private val user = UserPropertiesDto("user-1", emptyMap())
    private val consent = ConsentDTO(true, false, null, null, null, false, null)

    @Before
    fun setUp() {
        backend = XMediatorBackend.start()
        System.setProperty(HostSupplier.HOST_PROPERTY, backend.baseUrl())
        retrofit = Retrofit.Builder()
            .baseUrl(HostSupplier.host)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @After
    fun tearDown() {
        backend.stop()
        System.clearProperty(HostSupplier.HOST_PROPERTY)
    }

    private fun initRequest(test: Boolean) = InitRequestDto(app, sdk, test, false, device, user)

    private fun waterfallRequest(placementId: String, type: String) = WaterfallRequestDTO(
        sessionId = "session-1", app = app, sdk = sdk, placementId = placementId, lifecycleId = "lc-1",
        type = type, test = true, verbose = false, stats = emptyMap(), prebids = emptyList(),
        device = device, appStatus = null, placementSize = null, userProperties = user,
        customProperties = emptyMap(), consentInformation = consent, lifetimeScopeDto = null,
        lifecycleScopeDto = LifecycleScope(0, null), sessionScopeDto = null, cachesState = null,
        sessionStatsReportTimeSeries = null, debugging = null,
    )

    @Test
    fun `init returns the app's partners and waterfalls its placement's instances`() = runBlocking {
        val init = retrofit.create(InitApi::class.java).find(initRequest(test = true)).toDomain()

        assertTrue(init.sessionId.isNotEmpty())
        assertEquals(
            listOf(
                "com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork",
                "com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork",
                "com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork",
                "com.drabenex.xmediator.mediation.prebid_mobile.XMediatorPrebidMobileMediationNetwork",
            ),
            init.partners.map { it.classname }
        )
        assertEquals("true", init.partners.first().params["test"])
        val initRequest = backend.received("xmediator/init").single()
        assertEquals("3", initRequest.headers["x-api-version"])
        assertEquals("stub-app-key", initRequest.json().getAsJsonObject("app").get("app_key").asString)

        val api = retrofit.create(WaterfallApi::class.java)
        val response = api.postWaterfall(waterfallRequest("stub-interstitial", "interstitial"), "stub-interstitial", "interstitial")
        val waterfall = response.body()!!
        val instances = waterfall.instances.map { it.toDomain(AdType.INTERSTITIAL) }
        // No bid was sent, so the MAX bidding instance is left out.
        assertEquals(listOf("itt-ironsource-1"), instances.map { it.id })
        assertEquals(listOf("IronSource"), instances.map { it.name })
        assertEquals(4.0f, instances.first().ecpm!!, 0f)
        assertEquals("postbid", waterfall.nextPhase!!.name)

        val next = api.postNextWaterfall(
            WaterfallResultRequestDTO(
                sessionId = "session-1", appInfo = app, sdkInfo = sdk, placementId = "stub-interstitial",
                lifecycleId = "lc-1", waterfallId = waterfall.waterfallId, test = true, verbose = false,
                waterfall = emptyList(), winningInstance = null, customEventProperties = emptyMap(),
                userProperties = user, type = "interstitial", device = device, stats = emptyMap(),
                notifyParams = waterfall.notifyParams!!, extraInstances = emptyList(), extraInstanceType = "none",
                waterfallResultType = "no_fill", consentInformation = consent, lifecycleScope = LifecycleScope(1, null),
                lifetimeScope = null, nextPhase = NextPhase("postbid"), discardedCachedInstances = null,
                sessionScopeDto = null, cachesState = null, waterfallInfo = null, sessionStatsReportTimeSeries = null,
            ),
            "stub-interstitial", "interstitial"
        ).body()!!
        assertEquals(listOf("itt-maxpostbid-1"), next.instances.map { it.toDomain(AdType.INTERSTITIAL).id })
        assertNull(next.nextPhase)
    }

    @Test
    fun `requests the back end cannot serve fail`() = runBlocking {
        val api = retrofit.create(WaterfallApi::class.java)
        assertEquals(404, api.postWaterfall(waterfallRequest("nowhere", "banner"), "nowhere", "banner").code())
        // The placement exists, but for another ad type.
        assertEquals(400, api.postWaterfall(waterfallRequest("stub-banner", "rewarded"), "stub-banner", "rewarded").code())

        backend.failNext("xmediator/init", 503)
        val error = runCatching { retrofit.create(InitApi::class.java).find(initRequest(test = false)) }.exceptionOrNull()
        assertEquals(503, (error as HttpException).code())
    }
}
