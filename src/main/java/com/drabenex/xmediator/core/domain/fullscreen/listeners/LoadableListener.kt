package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Load callbacks of an adapter.
 */
interface LoadableListener {

    fun onLoaded(loadInfo: AdapterLoadInfo)

    /**
     * For networks that tell nothing about the loaded ad.
     */
    fun onLoaded() = onLoaded(AdapterLoadInfo())

    fun onFailedToLoad(error: AdapterLoadError)
}
