/*
 * Tracks each created and not yet destroyed activity, keyed by its hashCode and held weakly, and
 * hands one back as topActivity. registerWith seeds the map with the given activity and installs
 * this object as lifecycle callbacks. After that, onActivityCreated and onActivityDestroyed add
 * and remove entries, while the other callbacks only log. The concurrent map lets lifecycle
 * callbacks and reads from other threads overlap.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object TopActivitiesLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * The weak references let tracked activities be collected; an entry whose activity was
     * collected stays until its key is removed.
     */
    private val activitiesByHash: ConcurrentHashMap<Int, WeakReference<Activity>> = ConcurrentHashMap()

    val topActivity: Activity?
        get() {
            // Returns the first live activity in the map's iteration order, which is hash-table
            // order rather than creation or resume order. Cleared references are skipped, and null
            // means no live entry remains.
            activitiesByHash.values.forEach { weakRef ->
                val activity = weakRef.get()
                if (activity != null) {
                    XMediatorLogger.debug(Category.contextProvider) { "returned top activity: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
                    return activity
                }
            }
            return null
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activitiesByHash[activity.hashCode()] = WeakReference(activity)
        XMediatorLogger.debug(Category.contextProvider) { "onActivityCreated: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Entries are keyed only by hashCode, so two activities with the same hash value overwrite
        // and remove each other's entry.
        activitiesByHash.remove(activity.hashCode())
        XMediatorLogger.debug(Category.contextProvider) { "onActivityDestroyed: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
    }

    override fun onActivityPaused(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityPaused: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
    }

    override fun onActivityResumed(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityResumed: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivitySaveInstanceState: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
    }

    override fun onActivityStarted(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityStarted: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
    }

    override fun onActivityStopped(activity: Activity) {
        XMediatorLogger.debug(Category.contextProvider) { "onActivityStopped: ${activity.javaClass.name} hashCode: ${activity.hashCode()}" }
    }

    fun registerWith(activity: Activity) {
        try {
            XMediatorLogger.debug(Category.contextProvider) { "registerWith: ${activity.javaClass.name} ${activity.hashCode()}" }
            // Unregistering first keeps repeated registerWith calls from adding this object twice
            // to the application's callback list.
            activity.application.unregisterActivityLifecycleCallbacks(this)
            activitiesByHash[activity.hashCode()] = WeakReference(activity)
            activity.application.registerActivityLifecycleCallbacks(this)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.contextProvider) { "Failed to register activity lifecycle callbacks: ${e.message}" }
        }
    }
}
