package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches logo images, once per URL; a failed download gives null and is tried again next time.
 */
class OkHttpImageDownloader(
    private val client: OkHttpClient,
    private val images: InMemoryImagesRepository,
) {
    suspend fun download(url: String): ByteArray? {
        images.get(url)?.let { return it }
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    response.body?.bytes()?.also { images.put(url, it) }
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
