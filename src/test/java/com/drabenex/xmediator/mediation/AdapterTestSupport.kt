package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/** Loads a network the way core does: by class name, through its no-arg constructor. */
@Suppress("UNCHECKED_CAST")
fun <T> networkByName(className: String): T =
    Class.forName(className).getDeclaredConstructor().newInstance() as T

/** Runs main-thread work the SDK stand-ins posted. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds; the SDK works on other threads too. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Runs a suspending call on the test (main) thread, running posted SDK callbacks until it ends. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runOnMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
    val deadline = System.currentTimeMillis() + 10_000
    while (!result.isCompleted) {
        idleMain()
        check(System.currentTimeMillis() < deadline) { "timed out" }
        if (!result.isCompleted) Thread.sleep(5)
    }
    return result.getCompleted()
}

fun <R> Either<AdapterLoadError, R>.get(): R = (this as Either.Success).value

fun Either<AdapterLoadError, *>.failure(): AdapterLoadError = (this as Either.Error).error

/** Sets a field of a Kotlin object (or a static field) that keeps process state between tests. */
fun resetStatic(className: String, field: String, value: Any?) {
    val type = Class.forName(className)
    val instance = runCatching { type.getDeclaredField("INSTANCE").get(null) }.getOrNull()
    type.getDeclaredField(field).apply { isAccessible = true }.set(instance, value)
}

fun content(activity: Activity): ViewGroup = activity.findViewById(android.R.id.content)

/** Taps the most recently added view with the tag (a full-screen ad lies over banners). */
fun tap(activity: Activity, tag: String) {
    val found = mutableListOf<View>()
    fun collect(view: View) {
        if (view.tag == tag) found += view
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(activity.window.decorView)
    found.last().performClick()
}

/** Records the callbacks an adapter makes, in order. */
class Events : LoadableListener, AdapterShowListener, RewardListener {
    val seen = mutableListOf<String>()
    var loadInfo: AdapterLoadInfo? = null
    var loadError: AdapterLoadError? = null
    var showError: AdapterShowError? = null
    var impression: AdapterImpressionInfo? = null

    override fun onLoaded(loadInfo: AdapterLoadInfo) {
        this.loadInfo = loadInfo
        seen += "loaded"
    }

    override fun onFailedToLoad(error: AdapterLoadError) {
        loadError = error
        seen += "failedToLoad"
    }

    override fun onShowed() {
        seen += "showed"
    }

    override fun onFailedToShow(error: AdapterShowError) {
        showError = error
        seen += "failedToShow"
    }

    override fun onDismissed() {
        seen += "dismissed"
    }

    override fun onClicked() {
        seen += "clicked"
    }

    override fun onNetworkImpression() {
        seen += "impression"
    }

    override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) {
        impression = impressionInfo
        seen += "impression"
    }

    override fun onEarnReward() {
        seen += "reward"
    }
}
