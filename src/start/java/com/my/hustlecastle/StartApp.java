package com.my.hustlecastle;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.stub.MRGSStubServer;

/**
 * The README's start: Android launches the game's activity from its manifest entry (under
 * Robolectric, with the stand-ins of stubs/), then the game scripts' calls run, and what the
 * game receives is printed as "UnitySendMessage" lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HustleCastleActivity> controller =
                Robolectric.buildActivity(HustleCastleActivity.class, launch).setup();
        System.out.println("Activity " + controller.get().getLocalClassName() + " resumed: "
                + controller.get().getLifecycle().getCurrentState());

        controller.newIntent(new Intent().putExtra("SHORTCUT_ACTION", "quests"));

        // The MRGS plug-in starts the publisher's SDK against its back end (a stand-in here).
        MRGSStubServer mrgsServer = new MRGSStubServer("start-secret").start().publishHost();
        MRGService.service(controller.get(), MRGServiceParams.init("1234", "start-secret"), Collections.emptyList());
        NativePlatformBridge.afterInitMRGS();
        MRGSMetrics.addMetric(42, 1);
        System.out.println("MRGS back end received: " + mrgsServer.await("metric", 10_000));
        mrgsServer.stop();
    }
}
