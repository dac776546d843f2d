/*
 * Wraps a BannerAdapter and passes load, view, load listener and impression flag straight through,
 * while show callbacks go through an AdapterShowForwarder. Show events that arrive before a
 * showListener is set are queued and then replayed in order when a listener is assigned. destroy
 * releases the adapter from the leak detector before it destroys the adapter.
 */
package com.drabenex.xmediator.core.domain.banner.states

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetector
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetectors

class TrackedBannerAdapter(private val adapter: BannerAdapter) : BannerAdapter {

    private val leakDetector: LeakDetector = LeakDetectors

    private val pendingEvents = mutableListOf<ShowEvent>()

    init {
        // Replaces any listener already set on the wrapped adapter, so every show callback from it
        // passes through dispatch.
        adapter.showListener = AdapterShowForwarder(this)
    }

    /**
     * The event reaches the current listener; without one it is queued until the next listener
     * assignment replays it.
     */
    internal fun dispatch(event: ShowEvent) {
        val listener = showListener
        if (listener != null) listener.deliver(event) else pendingEvents += event
    }

    override var showListener: AdapterShowListener? = null
        set(value) {
            // The queue is copied and cleared before replay, so each event goes out only once. If
            // value is null, the queued events are dropped, and the field is set only after the
            // replay.
            val events = pendingEvents.toList()
            pendingEvents.clear()

            events.forEach { event -> value?.deliver(event) }
            field = value
        }

    override fun destroy() {
        leakDetector.release(adapter)
        adapter.destroy()
    }

    override var loadListener: LoadableListener?
        get() = adapter.loadListener
        set(value) {
            adapter.loadListener = value
        }

    override var networkImpressionAware: Boolean
        get() = adapter.networkImpressionAware
        set(value) {
            adapter.networkImpressionAware = value
        }

    override var view: View?
        get() = adapter.view
        set(value) {
            adapter.view = value
        }

    override fun load() {
        adapter.load()
    }
}
