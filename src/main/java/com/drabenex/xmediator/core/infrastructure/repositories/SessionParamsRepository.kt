package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.drabenex.xmediator.core.domain.initialization.InitContext
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.initialization.entities.AbTestEntity
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.EventsConfig
import com.drabenex.xmediator.core.domain.tracking.MatchType

/**
 * The parameters of the running session, filled from the init response once the SDK has
 * initialized. Reading the session before that throws.
 */
object SessionParamsRepository : InitContext {

    @Volatile
    private var session: Session? = null

    private class Session(val appKey: String, val initSettings: InitSettings, val response: InitResponse)

    private val current: Session
        get() = checkNotNull(session) { "XMediator is not initialized: no session yet" }

    fun update(appKey: String, initSettings: InitSettings, initResponse: InitResponse) {
        session = Session(appKey, initSettings, initResponse)
    }

    fun getSessionId(): String = current.response.sessionId

    override fun sessionId(): String = getSessionId()

    val partners: List<Partner>
        get() = current.response.partners

    override fun getName(): String = current.appKey

    override fun getInitSettings(): InitSettings = current.initSettings

    override fun getInitParams(): InitParams = current.response.let {
        InitParams(it.initTimeout, it.auctionTimeout, it.pacingSleepDuration)
    }

    /**
     * Without an ar block in the response no ad type is cached ahead.
     */
    override fun getAdConfig(): AdRepositoryConfig =
        current.response.adRepositoryConfig ?: AdRepositoryConfig(emptyList(), null, null)

    /**
     * Null before initialization too, since error reports are also made then.
     */
    val abTests: List<AbTestEntity>?
        get() = session?.response?.abTests

    internal val instanceCachingConfig: InstanceCachingConfig?
        get() = session?.response?.instanceCachingConfig

    /**
     * The SDK's one initialization session, set by the dependencies before anything reads it.
     */
    lateinit var initializationSession: InitializationSession

    /**
     * Waterfall defaults of the session: an instance load waits at most the auction timeout.
     */
    val defaultParams: DefaultParams
        get() = DefaultParams(current.response.auctionTimeout)

    /**
     * The events the back end wants per ad type (null before initialization) and how events are
     * batched: impressions are sent at once, other events with the next batch.
     */
    val trackingConfiguration: TrackingConfiguration
        get() = TrackingConfiguration(session?.response?.eventsConfig, DEFAULT_BATCH)

    class DefaultParams(val timeout: Long)

    class TrackingConfiguration(
        val eventsConfiguration: EventsConfig?,
        val batchConfiguration: BatchNotifierConfiguration,
    )

    private val DEFAULT_BATCH = BatchNotifierConfiguration(listOf(MatchType.Impression), 10, 60_000, false)
}
