package com.drabenex.xmediator.core.domain.banner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * App foreground/background state, shared by all instances. It counts started activities once
 * [register] has hooked the application; until then the app counts as in the foreground (the SDK
 * is initialised from a running activity).
 */
class AppVisibilityState {

    val appVisibility: StateFlow<AppVisibility> get() = state

    val visibility: StateFlow<AppVisibility> get() = state

    companion object {
        private val state = MutableStateFlow<AppVisibility>(AppVisibility.Foreground)
        private var registered = false
        private var started = 0

        @Synchronized
        fun register(application: Application) {
            if (registered) return
            registered = true
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityStarted(activity: Activity) {
                    started++
                    state.value = AppVisibility.Foreground
                }

                override fun onActivityStopped(activity: Activity) {
                    // Registration may happen after the current activity started, so the count
                    // never goes below zero.
                    started = maxOf(0, started - 1)
                    if (started == 0) state.value = AppVisibility.Background
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }
}
