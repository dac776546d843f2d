package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToggleableActivityProviderTest {

    @After
    fun resetToggles() = XMediatorToggles.update(emptySet())

    @Test
    fun topActivityChoiceFollowsTheToggles() {
        val initActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TopActivityLifecycleCallbacks.registerWith(initActivity)
        TopActivitiesLifecycleCallbacks.registerWith(initActivity)
        val provider = ToggleableActivityProvider(DefaultActivityProvider(initActivity), TopActivityProvider(), TopActivitiesProvider())

        // A second activity starts and becomes the top one.
        val later = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Toggles off: always the activity the SDK was initialized with.
        assertSame(initActivity, provider.provide())

        // use_top_activity: the last started/resumed activity.
        XMediatorToggles.update(setOf("use_top_activity"))
        assertSame(later, provider.provide())

        // use_top_activities picks the created-activities tracker; after the top one is destroyed
        // only the initial one is left in it.
        XMediatorToggles.update(setOf("use_top_activity", "use_top_activities"))
        TopActivitiesLifecycleCallbacks.onActivityDestroyed(later)
        assertSame(initActivity, provider.provide())
    }
}
