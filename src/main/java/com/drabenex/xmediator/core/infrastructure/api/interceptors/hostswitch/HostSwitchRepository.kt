/*
 * Both methods run under one mutex, so a first read and a write cannot interleave.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The switched host, read from the DataStore once and then served from memory.
 */
class HostSwitchRepository(private val dataStore: HostSwitchDataStore) {

    private val mutex = Mutex()
    /**
     * Separates "not read yet" from a stored null, so a missing host is read only once.
     */
    private var loaded = false
    private var host: String? = null

    suspend fun getHost(): String? = mutex.withLock {
        if (!loaded) {
            host = dataStore.getHost()
            loaded = true
        }
        host
    }

    suspend fun setHost(host: String?) = mutex.withLock {
        // Saving first means a failed save leaves the memory copy unchanged.
        dataStore.saveHost(host)
        this.host = host
        loaded = true
    }
}
