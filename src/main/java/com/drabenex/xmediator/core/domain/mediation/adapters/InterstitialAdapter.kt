/*
 * Base class for interstitial adapters. Subclasses supply onLoad, onShowed and onDestroy, and the
 * public load, show and destroy wrap them. load records that a load was requested before
 * delegating, and destroy checks that flag before tearing down. show turns any exception from
 * onShowed into a warning log plus a ShowFailed error sent to showListener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

abstract class InterstitialAdapter : Loadable, Showable {

    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    private val shortUuid = UUID.randomUUID().short()
    /**
     * Only load sets this flag and nothing clears it, so once any load call has happened, every
     * later destroy reaches onDestroy.
     */
    private val loadRequested = AtomicBoolean(false)

    override fun load() {
        // The flag is set before onLoad, so even if onLoad throws, destroy still runs onDestroy.
        loadRequested.set(true)
        this.onLoad()
    }

    abstract fun onLoad()

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            logWarning { "Show exception: ${e.message}" }
            // If no showListener is set, the failure is only logged.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "show_exception"))
        }
    }

    abstract fun onShowed(activity: Activity)

    override fun destroy() {
        // Only adapters that were asked to load get torn down
        if (loadRequested.get()) {
            onDestroy()
        }
    }

    abstract fun onDestroy()

    /**
     * The short id prefix tells apart the log lines of separate adapter instances.
     */
    private fun logWarning(function: () -> String) {
        XMediatorLogger.warning { "(InterstitialAdapter: $shortUuid) ${function.invoke()}" }
    }
}
