package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * Represents an Ad that can be loaded; the result is told to loadListener.
 */
interface Loadable {

    var loadListener: LoadableListener?

    fun load()

    fun destroy()
}
