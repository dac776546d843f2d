package com.drabenex.xmediator.core.utils.logging

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Logs the app's activity lifecycle (register it with Application.registerActivityLifecycleCallbacks),
 * so ad events in the logs can be read against what the user saw.
 */
class AppLifecycleLogger : Application.ActivityLifecycleCallbacks {

    private val category = Category("APP-LIFECYCLE")

    private fun log(activity: Activity, event: String) =
        XMediatorLogger.debug(category) { "${activity.javaClass.simpleName} $event" }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = log(activity, "created")

    override fun onActivityStarted(activity: Activity) = log(activity, "started")

    override fun onActivityResumed(activity: Activity) = log(activity, "resumed")

    override fun onActivityPaused(activity: Activity) = log(activity, "paused")

    override fun onActivityStopped(activity: Activity) = log(activity, "stopped")

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = log(activity, "destroyed")
}
