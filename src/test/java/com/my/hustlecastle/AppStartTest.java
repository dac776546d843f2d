/*
 * Launches HustleCastleActivity under Robolectric with the package's launch intent and checks what
 * reaches UnityPlayer. sentMessages() lists messages as object|method|argument strings in send
 * order. A shortcut extra at launch, a later new intent and a permission result are each checked
 * as a sent message.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheGameAndForwardsShortcutActions() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HustleCastleApplication);
        // The intent comes from the package manager, so the launch follows the manifest's launcher
        // entry, with the SHORTCUT_ACTION extra added.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.my.hustlecastle")
                .putExtra("SHORTCUT_ACTION", "attack");
        ActivityController<HustleCastleActivity> controller =
                Robolectric.buildActivity(HustleCastleActivity.class, launch).setup();

        // Once set up, the activity is held in both AndroidCoreActivity.instance and
        // UnityPlayer.currentActivity.
        assertSame(controller.get(), AndroidCoreActivity.instance);
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertTrue(UnityPlayer.sentMessages().contains("MainObject|ShortcutPressed|attack"));
        // Not signed in to Play Games: the silent check still answers the game.
        assertTrue(UnityPlayer.sentMessages().contains("MainObject|ContinueAccountsProcessGoogle|START|||"));

        controller.newIntent(new Intent().putExtra("SHORTCUT_ACTION", "food"));
        assertEquals("MainObject|ShortcutPressed|food",
                UnityPlayer.sentMessages().get(UnityPlayer.sentMessages().size() - 1));

        // Results are split by grant: CAMERA granted and RECORD_AUDIO denied become the granted
        // and denied arrays of one JSON message with requestCode 7.
        controller.get().onRequestPermissionsResult(7,
                new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("MainObject|OnRequestPermissionsResult|{\"requestCode\":7,"
                        + "\"granted\":[\"android.permission.CAMERA\"],\"denied\":[\"android.permission.RECORD_AUDIO\"]}",
                UnityPlayer.sentMessages().get(UnityPlayer.sentMessages().size() - 1));
    }
}
