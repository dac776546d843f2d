package com.my.hustlecastle;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: Android launches the game's activity from its manifest entry (under
 * Robolectric, with the stand-ins of stubs/), then the game scripts' calls run, and what the
 * game receives is printed as "UnitySendMessage" lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HustleCastleActivity> controller =
                Robolectric.buildActivity(HustleCastleActivity.class, launch).setup();
        System.out.println("Activity " + controller.get().getLocalClassName() + " resumed: "
                + controller.get().getLifecycle().getCurrentState());

        controller.newIntent(new Intent().putExtra("SHORTCUT_ACTION", "quests"));
    }
}
