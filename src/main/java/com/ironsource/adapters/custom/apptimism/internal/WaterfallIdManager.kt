package com.ironsource.adapters.custom.apptimism.internal

import java.util.UUID

/**
 * Keeps the waterfall (auction) id sent with Apptimism requests: created on first use and
 * returned unchanged until [reset].
 */
class WaterfallIdManager {

    private var waterfallId: String? = null

    @Synchronized
    fun getOrCreate(): String = waterfallId ?: UUID.randomUUID().toString().also { waterfallId = it }

    @Synchronized
    fun reset() {
        waterfallId = null
    }
}
