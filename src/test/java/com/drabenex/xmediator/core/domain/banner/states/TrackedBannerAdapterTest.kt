/*
 * Checks how TrackedBannerAdapter handles show events from the adapter it wraps. Wrapping leaves a
 * non-null showListener on that adapter, and the test fires events through it. An event that comes
 * while no listener is set is replayed once to the first listener set later. An event already
 * delivered is not given again to a listener that replaces it.
 */
package com.drabenex.xmediator.core.domain.banner.states

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import org.junit.Assert.assertEquals
import org.junit.Test

class TrackedBannerAdapterTest {

    /**
     * A BannerAdapter that does nothing; its showListener is writable, so the wrapper can install
     * its own.
     */
    private class NetworkBanner : BannerAdapter {
        override var loadListener: LoadableListener? = null
        override var view: View? = null
        override var networkImpressionAware = false
        override var showListener: AdapterShowListener? = null
        override fun load() {}
        override fun destroy() {}
    }

    /**
     * Logs each callback as "name:event", so the log shows which listener got which event.
     */
    private class Recorder(private val name: String, private val log: MutableList<String>) : AdapterShowListener {
        override fun onShowed() { log += "$name:showed" }
        override fun onFailedToShow(error: AdapterShowError) { log += "$name:failed" }
        override fun onDismissed() { log += "$name:dismissed" }
        override fun onClicked() { log += "$name:clicked" }
    }

    @Test
    fun eventsBeforeAListenerAreReplayedOnceAndDeliveredOnesAreNot() {
        val network = NetworkBanner()
        val tracked = TrackedBannerAdapter(network)
        val log = mutableListOf<String>()

        network.showListener!!.onShowed()
        // Setting the first listener replays the earlier onShowed to it.
        tracked.showListener = Recorder("first", log)
        network.showListener!!.onClicked()
        // The replacing listener gets no replay of showed or clicked, only events from here on.
        tracked.showListener = Recorder("second", log)
        network.showListener!!.onDismissed()

        assertEquals(listOf("first:showed", "first:clicked", "second:dismissed"), log)
    }
}
