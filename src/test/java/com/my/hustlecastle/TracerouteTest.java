/*
 * Posts Traceroute.trace to a separate HandlerThread and waits for the single SetTracerouteResult
 * message it sends back through UnityPlayer. traceResult polls for up to 1000 rounds of 10 ms,
 * idling the main looper each round so main-thread work can run, and fails if no result appears.
 * The tests check the reply format for loopback, and the fixed messages for an empty host and for
 * a missing active network.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the machine's real `ping` (iputils) against the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class TracerouteTest {

    private HustleCastleActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();
    }

    private static String traceResult(String host) throws InterruptedException {
        // Only messages after this index are searched, so a result left by an earlier call is not
        // picked up.
        int before = UnityPlayer.sentMessages().size();
        // Unity calls from its own thread, which has a looper.
        HandlerThread unity = new HandlerThread("UnityMain");
        unity.start();
        new Handler(unity.getLooper()).post(() -> Traceroute.trace(host));
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String m : UnityPlayer.sentMessages().subList(before, UnityPlayer.sentMessages().size())) {
                if (m.startsWith("MainObject|SetTracerouteResult|")) {
                    // Returns only the text after the prefix, such as 'Network not available'.
                    return m.substring("MainObject|SetTracerouteResult|".length());
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no traceroute result");
    }

    @Test
    public void loopbackIsReachedInOneHopWithItsTime() throws Exception {
        String result = traceResult("127.0.0.1");
        // Expects exactly one hop line: the IP, an optional host name, then a time with a decimal
        // part, ending in a newline.
        assertTrue(result, result.matches("Ip: 127\\.0\\.0\\.1( host: \\S+)? t: \\d+\\.\\d+\n"));
    }

    @Test
    public void emptyHostOrNoNetworkAreReported() throws Exception {
        // ping prints nothing on stdout for a host it cannot resolve and exits with 2.
        assertEquals("Empty ping result, code 2", traceResult(""));

        // Clearing the active network info makes the trace answer 'Network not available' instead
        // of a hop list.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("Network not available", traceResult("127.0.0.1"));
    }
}
