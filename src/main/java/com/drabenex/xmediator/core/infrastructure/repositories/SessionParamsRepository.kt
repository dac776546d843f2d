package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.drabenex.xmediator.core.domain.initialization.InitContext
import com.drabenex.xmediator.core.domain.initialization.entities.AbTestEntity
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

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
}
