/*
 * Checks that InAppUpdateHelper.checkInAppUpdate starts no update flow while storeVersionCode is
 * unset, starts one through an IntentSender request once it is 2, and starts a new request when
 * the activity pauses and resumes. storeVersionCode is a static field shared by every test in the
 * process, so the @After method clears it.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    @After
    public void storeHasTheInstalledVersion() {
        // Setting it back to null means a later test starts with no newer store version waiting.
        AppUpdateManagerFactory.storeVersionCode = null;
    }

    @Test
    public void immediateUpdateStartsWhenTheStoreIsNewerAndResumesAfterLeaving() {
        ActivityController<HustleCastleActivity> controller =
                Robolectric.buildActivity(HustleCastleActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());

        // Up to date: nothing starts.
        InAppUpdateHelper.checkInAppUpdate();
        // Idle the main looper so any callbacks posted by the check have run before the last
        // request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getLastIntentSenderRequest());

        AppUpdateManagerFactory.storeVersionCode = 2;
        InAppUpdateHelper.checkInAppUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest flow = activity.getLastIntentSenderRequest();
        assertNotNull(flow);

        // The user leaves the update screen; on return the flow is started again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // assertNotSame shows that the resume recorded a new request, not that the old one is
        // still the latest.
        assertNotSame(flow, activity.getLastIntentSenderRequest());
    }
}
