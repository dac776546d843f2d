/*
 * Remembers, through one weak reference, the activity that most recently started or resumed, and
 * exposes it as topActivity. registerWith installs this object on the application and seeds the
 * reference with the given activity, so a value exists before any lifecycle event arrives. The
 * other callbacks only log.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

object TopActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Public and mutable, so code outside this object can also replace the reference.
     */
    var topActivityRef: WeakReference<Activity> = WeakReference(null)

    val topActivity: Activity?
        get() = topActivityRef.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityCreated: ${activity.javaClass.name}" }
    }

    override fun onActivityDestroyed(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityDestroyed: ${activity.javaClass.name}" }
    }

    override fun onActivityPaused(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityPaused: ${activity.javaClass.name}" }
    }

    override fun onActivityResumed(activity: Activity) {
        topActivityRef = WeakReference(activity)
        XMediatorLogger.debug(Category.contextProvider) { "onActivityResumed: ${activity.javaClass.name}" }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivitySaveInstanceState: ${activity.javaClass.name}" }
    }

    override fun onActivityStarted(activity: Activity) {
        topActivityRef = WeakReference(activity)
        XMediatorLogger.debug(Category.contextProvider) { "onActivityStarted: ${activity.javaClass.name}" }
    }

    override fun onActivityStopped(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityStopped: ${activity.javaClass.name}" }
    }

    fun registerWith(activity: Activity) {
        try {
            XMediatorLogger.debug(Category.contextProvider) { "registerWith: ${activity.javaClass.name}" }
            // Removing before adding keeps the callbacks from being registered twice when
            // registerWith runs more than once.
            activity.application.unregisterActivityLifecycleCallbacks(this)
            topActivityRef = WeakReference(activity)
            activity.application.registerActivityLifecycleCallbacks(this)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.contextProvider) { "Failed to register activity lifecycle callbacks: ${e.message}" }
        }
    }
}
