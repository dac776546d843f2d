package com.my.hustlecastle;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto;
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback;
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback;
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy;
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy;
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener;
import com.drabenex.xmediator.core.utils.HostSupplier;
import com.drabenex.xmediator.stub.XMediatorBackend;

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
        onUnityThread(() -> {
            MRGService.service(controller.get(), MRGServiceParams.init("1234", "start-secret"), Collections.emptyList());
            NativePlatformBridge.afterInitMRGS();
            MRGSMetrics.addMetric(42, 1);
        });
        System.out.println("MRGS back end received: " + mrgsServer.await("metric", 10_000));
        mrgsServer.stop();

        // The ad-mediation plug-in: Unity's scripts initialize it, then load and show an
        // interstitial; what Unity hears is printed as "Unity <-" lines.
        XMediatorBackend adServer = XMediatorBackend.start();
        System.setProperty(HostSupplier.HOST_PROPERTY, adServer.baseUrl());
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        Object unity = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UnityInitCallback.class, UnityMediationCallback.class, UnityInterstitialListener.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "unity";
                    }
                    System.out.println("Unity <- " + method.getName());
                    heard.add(method.getName());
                    return null;
                });
        onUnityThread(() -> XMediatorSdkProxy.initialize(controller.get(), "2021.3.33f1", "start-app-key",
                new InitSettingsDto(false, false, "1.0", new String[]{"stub-interstitial"}, null, null),
                (UnityInitCallback) unity, (UnityMediationCallback) unity));
        waitFor(heard, "onMediationInitCompleted");
        String[] interstitial = new String[1];
        onUnityThread(() -> {
            interstitial[0] = InterstitialProxy.create(controller.get(), "stub-interstitial", false, false,
                    (UnityInterstitialListener) unity);
            InterstitialProxy.load(interstitial[0], null);
        });
        waitFor(heard, "onLoaded");
        onUnityThread(() -> InterstitialProxy.show(interstitial[0], controller.get()));
        waitFor(heard, "onImpression");
        System.out.println("Ad back end received: " + adServer.received("xmediator/init").size() + " init, "
                + adServer.received("xmediator/waterfall").size() + " waterfall requests");
        adServer.stop();
    }

    /** Makes a game script's call the way Unity does: from its own thread, not Android's main thread. */
    private static void onUnityThread(Runnable call) throws InterruptedException {
        Thread unity = new Thread(call, "UnityMain");
        unity.start();
        unity.join();
    }

    /** Runs the main looper until Unity has heard the callback (the SDK also works on other threads). */
    private static void waitFor(List<String> heard, String callback) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!heard.contains(callback)) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("Unity never heard " + callback);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
