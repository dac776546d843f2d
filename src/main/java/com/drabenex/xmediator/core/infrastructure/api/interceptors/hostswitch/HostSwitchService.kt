package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Chooses the host requests go to. After a request fails to reach its host, the back end is
 * pinged (one ping at a time): an answer that is a URL becomes the host to switch to, any other
 * answer means the configured host serves again and the switch is dropped. A failed ping keeps
 * the current choice.
 */
class HostSwitchService(
    private val repository: HostSwitchRepository,
    private val pingService: PingService,
    dispatchers: CoroutineDispatchers,
) {

    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
    private val pinging = AtomicBoolean(false)

    /** The host to send requests to, or null for the host the request names. */
    fun currentHost(): HttpUrl? = runBlocking { repository.getHost() }?.toHttpUrlOrNull()

    fun onHostUnreachable() {
        if (!pinging.compareAndSet(false, true)) return
        scope.launch {
            try {
                val answer = pingService.ping() ?: return@launch
                val host = answer.toHttpUrlOrNull()
                repository.setHost(host?.toString())
                XMediatorLogger.info(HOST_SWITCH_CATEGORY) { "Host set to ${host ?: "the configured host"}" }
            } finally {
                pinging.set(false)
            }
        }
    }
}
