/*
 * Tests MRGSTransferManager's buffering against the local stub server, with a delegate registered
 * for the "ping" action whose calls land in the finished and failed queues. setUp waits for the
 * start's online request and drains the transfer thread, so each test sees only its own sendings.
 * One test holds a request until sendBuffer; the other makes the server refuse one request and
 * checks it is reported and sent only once.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSTestStart;
import games.my.mrgs.stub.MRGSStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MRGSTransferManagerTest {

    private MRGSStubServer server;
    /**
     * Capacity 10 exceeds what either test produces; add would throw once it was full.
     */
    private final BlockingQueue<String> finished = new ArrayBlockingQueue<>(10);
    private final BlockingQueue<String> failed = new ArrayBlockingQueue<>(10);

    @Before
    public void setUp() throws Exception {
        server = MRGSTestStart.start();
        // Let the start's own sending ("online") finish first.
        server.await("online", 10_000);
        // Queued work from the start is drained before the delegate is registered.
        drainTransferThread();
        MRGServiceImpl.getInstance().registerTransferManagerDelegate("ping", new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String response, MRGSMap request) {
                finished.add(response);
            }

            @Override
            public void uploadFailed(MRGSMap request, String error, MRGSMap response) {
                failed.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the sendings queued on the transfer thread so far have run. */
    private static void drainTransferThread() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // The countdown is queued behind whatever is already waiting on the transfer thread.
        TransferManager.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void heldRequestGoesWithTheNextSendingAndItsReplyToTheDelegate() throws Exception {
        // GET holds query values, POST body values, and SEND_NOW false keeps the request in the
        // buffer.
        MRGSMap ping = new MRGSMap("GET", new MRGSMap("action", "ping"));
        ping.put("POST", new MRGSMap("n", 1));
        ping.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", false));

        MRGSTransferManager.addToSendingBuffer(ping);
        drainTransferThread();
        // After draining, the server has no ping yet, since the held request waits for sendBuffer.
        assertFalse(server.received().stream().anyMatch(r -> "ping".equals(r.action())));

        // sendBuffer flushes the held ping; uploadFinished puts the reply in finished, polled for
        // up to ten seconds.
        MRGSTransferManager.sendBuffer();
        String reply = finished.poll(10, TimeUnit.SECONDS);

        JSONObject json = new JSONObject(reply);
        assertEquals(200, json.getInt("status"));
        // The server echoes the POST body under response.received, so n is the 1 set above.
        assertEquals(1, json.getJSONObject("response").getJSONObject("received").getInt("n"));
        // A 0 timeout fetches the already received ping; splitting "/1234/crossPromo/" on "/"
        // gives an empty first part, so index 1 is the app id.
        assertEquals(MRGSTestStart.APP_ID, server.await("ping", 0).path.split("/")[1]);
    }

    @Test
    public void refusedRequestIsReportedAndDropped() throws Exception {
        // The next single request is answered with HTTP 400.
        server.failNext(1, 400);

        MRGSTransferManager.addToSendingBuffer(new MRGSMap("GET", new MRGSMap("action", "ping")));
        String error = failed.poll(10, TimeUnit.SECONDS);
        // Once this second request reaches the server, any resend of ping would already have been
        // made.
        MRGSTransferManager.addToSendingBuffer(new MRGSMap("GET", new MRGSMap("action", "marker")));
        server.await("marker", 10_000);

        // The message shows the whole error if it does not begin with the status code.
        assertTrue(error, error.startsWith("code: 400"));
        // One ping on the server means the refused request was dropped rather than resent.
        assertEquals(1, server.received().stream().filter(r -> "ping".equals(r.action())).count());
    }
}
