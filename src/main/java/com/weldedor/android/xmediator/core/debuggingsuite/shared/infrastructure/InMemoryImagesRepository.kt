package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import java.util.concurrent.ConcurrentHashMap

/**
 * Downloaded logo bytes by URL, kept for the life of the process.
 */
object InMemoryImagesRepository {
    private val images = ConcurrentHashMap<String, ByteArray>()

    fun get(url: String): ByteArray? = images[url]

    fun put(url: String, bytes: ByteArray) {
        images[url] = bytes
    }
}
