/*
 * Checks MRGSCrashReports against an MRGSStubServer started by MRGSTestStart. A handled exception
 * is sent as a HandleException request. An uncaught crash in a subscribed thread goes out with the
 * next MRGSTransferManager.sendBuffer when start gets true. When start gets false, no
 * HandleException carries the crash. Each test starts its own server, and tearDown stops it.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.stub.MRGSStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSCrashReportsTest {

    private MRGSStubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void handledExceptionIsSent() throws Exception {
        server = MRGSTestStart.start();

        MRGSCrashReports.sendHandleException("inventory is empty", "GameError");

        // Waits up to 10 000 ms for a HandleException request and reads its JSON body. Description
        // and Reason hold the two strings passed in.
        JSONObject sent = server.await("HandleException", 10_000).json();
        assertEquals("inventory is empty", sent.getString("Description"));
        assertEquals("GameError", sent.getString("Reason"));
    }

    @Test
    public void uncaughtCrashIsQueuedAndSentWithTheNextSending() throws Exception {
        server = MRGSTestStart.start(true);

        crashThread("boom");
        // The crash caught in crashThread is queued, and sendBuffer sends the queue now.
        MRGSTransferManager.sendBuffer();

        JSONObject sent = server.await("HandleException", 10_000).json();
        assertEquals("UncaughtException", sent.getString("Reason"));
        assertEquals("boom", sent.getString("ExceptionReason"));
        assertEquals("crasher", sent.getString("threadName"));
        assertTrue(sent.getString("ExceptionBacktrace").contains("IllegalStateException: boom"));
    }

    @Test
    public void uncaughtCrashIsOnlyLoggedWhenReportsAreOff() throws Exception {
        server = MRGSTestStart.start(false);

        crashThread("quiet");
        MRGSMetrics.addMetric("after_crash");
        // Waiting for this later metric gives the server time to receive anything sent before it,
        // so the absence check below is not made too early.
        server.await("metric", 10_000);

        assertFalse(server.received().toString(), server.received().stream().anyMatch(r ->
                "HandleException".equals(r.action()) && "quiet".equals(r.json().optString("ExceptionReason"))));
    }

    /**
     * Starts a thread named crasher whose body throws, subscribed to crash reporting before it
     * starts. join waits up to 10 s for the thread to end.
     */
    private static void crashThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "crasher");
        MRGSCrashReports.subscribe(thread);
        thread.start();
        thread.join(10_000);
    }
}
