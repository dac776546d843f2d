/*
 * Checks how ConsentUtils.hasAcConsent reads the additional-consent string stored under
 * IABTCF_AddtlConsent, after TopActivityLifecycleCallbacks is registered with the activity. It
 * answers true for a consented id, false for an id that is only disclosed, and null when nothing
 * usable is stored.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.weldedor.android.xmediator.core.domain.context.TopActivityLifecycleCallbacks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentUtilsTest {

    @Test
    fun additionalConsentIsReadFromTheStoredConsentString() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TopActivityLifecycleCallbacks.registerWith(activity)
        // packageName + '_preferences' is Android's default shared preferences file, and the
        // consent key is written there.
        val preferences = activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE)

        // Nothing stored by a consent platform: unknown.
        assertEquals(null, ConsentUtils.hasAcConsent(35))

        // "version~consented ids~dv.disclosed ids": 35 consented, 9 only disclosed.
        preferences.edit().putString("IABTCF_AddtlConsent", "2~1.35.41~dv.9").commit()
        // commit() writes synchronously, so the value is stored before hasAcConsent reads it. In
        // 2~1.35.41~dv.9 the ids 1, 35 and 41 are consented, and 9 appears only after dv.
        assertEquals(true, ConsentUtils.hasAcConsent(35))
        assertEquals(false, ConsentUtils.hasAcConsent(9))

        // A string without the consented part tells nothing.
        preferences.edit().putString("IABTCF_AddtlConsent", "2").commit()
        // Without a '~' part the answer is null, not false.
        assertEquals(null, ConsentUtils.hasAcConsent(35))
    }
}
