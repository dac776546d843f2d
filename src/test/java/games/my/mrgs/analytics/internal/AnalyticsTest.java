/*
 * Starts MRGS with the AppsFlyer module from an activity's create step, against a stub server that
 * answers its online, metric and payment requests, and checks the events listed by AppsFlyerLib's
 * sent(). setUp records how many events earlier tests left in that shared list, and sentHere
 * returns only the later ones, so each test sees its own. waitForEvents polls that slice until the
 * wanted number of matching events appears, waits a little longer, then requires the count to be
 * exact, so a duplicate still fails.
 */
package games.my.mrgs.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSPurchaseEvent;
import games.my.mrgs.MRGSTestStart;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.stub.MRGSStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private MRGSStubServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    /** AppsFlyer events sent by the tests before this one. */
    private int sentBefore;

    @Before
    public void setUp() throws Exception {
        // The AppsFlyer instance is shared across tests, so its event count is taken here and
        // sentHere slices from this index.
        sentBefore = AppsFlyerLib.getInstance().sent().size();
        // MRGS is started from the activity's create step, as the game does, before it has started.
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        // MRGS gets this activity as its context, an AppsFlyer module with a dev key, and crash
        // reports turned on.
        server = MRGSTestStart.start(activity, true, Collections.singletonList(MRGSAppsFlyerParams.init("af-dev-key")));
        controller.start().resume();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appsFlyerStartsInTheFirstSessionCountedOnce() throws Exception {
        // assertSame requires AppsFlyer to have been started with the very activity passed to
        // MRGS.
        assertSame(activity, AppsFlyerLib.getInstance().started());
        // The online reply counts the first session; the start itself counts none.
        server.await("online", 10_000);
        // With a count of 0 the polling loop is skipped, so this is a 300 ms wait followed by a
        // check that no event reports total_sessions 2.
        waitForEvents("mrgs_total_session ", "\"total_sessions\":2", 0);
    }

    @Test
    public void aReturnToTheForegroundCountsTheNextSession() throws Exception {
        server.await("online", 10_000);
        // Pausing and stopping sends the app to the background; the following start and resume are
        // the return that should count.
        controller.pause().stop();
        controller.start().resume();
        // Exactly one total-session event reporting 2 sessions must appear after the return.
        waitForEvents("mrgs_total_session ", "\"total_sessions\":2", 1);
    }

    @Test
    public void checkedPurchaseIsReportedOnceAndTestPurchasesAtZero() throws Exception {
        String sku = "{\"productId\":\"gold\",\"type\":\"inapp\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}";
        String purchase = "{\"orderId\":\"test-order-1\",\"productId\":\"gold\"}";
        // The approval is registered before the purchase is added, so the server's answer for this
        // order is ready when the payment request arrives.
        server.approve("test-order-1", true, false);

        // The same purchase is added twice; both reach the server as payments_android_add, yet
        // only one af_purchase event may follow.
        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent(sku, purchase, "s"));
        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent(sku, purchase, "s"));
        // Waiting for this later metric to arrive gives the earlier payment requests time to be
        // sent.
        MRGSMetrics.addMetric("marker");
        server.await("metric", 10_000);

        List<String> reported = waitForEvents("af_purchase ", "test-order-1", 1);
        JSONObject values = values(reported.get(0), "af_purchase ");
        // Revenue is reported as 0.0 even though the SKU's micros give 4.99.
        assertEquals(0.0, values.getDouble("af_revenue"), 0.0);
        assertEquals("EUR", values.getString("af_currency"));
        // Both additions reached the server even though only one event was reported.
        assertEquals(2, server.received().stream().filter(r -> "payments_android_add".equals(r.action())).count());
    }

    @Test
    public void trialSubscriptionIsReportedAsTrial() throws Exception {
        String sku = "{\"productId\":\"vip\",\"type\":\"subs\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"freeTrialPeriod\":\"P3D\"}";
        String purchase = "{\"orderId\":\"GPA.3333\",\"productId\":\"vip\"}";
        // This order is approved with different flags, and the SKU's freeTrialPeriod makes the
        // purchase come out as af_start_trial.
        server.approve("GPA.3333", false, false);

        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent(sku, purchase, "s"));

        JSONObject trial = values(waitForEvents("af_start_trial ", "GPA.3333", 1).get(0), "af_start_trial ");
        assertEquals("google", trial.getString("trial_method"));
        assertEquals("vip", trial.getString("af_subscription_id"));
        assertEquals(0.0, trial.getDouble("af_revenue"), 0.0);
    }

    @Test
    public void refusedSubscriptionIsReportedAsFailed() throws Exception {
        // No approval is registered for this order, and the subscription event still arrives, with
        // new_subscription false.
        String sku = "{\"productId\":\"vip\",\"type\":\"subs\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";

        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent(sku, "{\"orderId\":\"GPA.4444\",\"productId\":\"vip\"}", "s"));

        JSONObject subscription = values(waitForEvents("af_subscribe ", "GPA.4444", 1).get(0), "af_subscribe ");
        assertFalse(subscription.getBoolean("new_subscription"));
    }

    private static JSONObject values(String event, String prefix) throws Exception {
        // An event is the prefix, a JSON object, then " cuid=" text. For "af_purchase
        // {"af_revenue":0} cuid=x" the cut between the prefix and the last " cuid=" is the object.
        return new JSONObject(event.substring(prefix.length(), event.lastIndexOf(" cuid=")));
    }

    /** AppsFlyer events of this kind for this order, after the replies have been handled. */
    private List<String> waitForEvents(String prefix, String orderId, int count) throws InterruptedException {
        List<String> events = Collections.emptyList();
        // Polls every 100 ms for at most 50 rounds, about five seconds, stopping early once count
        // matching events exist.
        for (int i = 0; i < 50 && events.size() < count; i++) {
            Thread.sleep(100);
            events = sentHere().stream()
                    .filter(s -> s.startsWith(prefix) && s.contains(orderId)).collect(Collectors.toList());
        }
        // The extra 300 ms and second filter catch late events, so a duplicate beyond count is
        // seen.
        Thread.sleep(300);
        events = sentHere().stream()
                .filter(s -> s.startsWith(prefix) && s.contains(orderId)).collect(Collectors.toList());
        // The message lists every event this test sent, showing what arrived when the count is
        // off.
        assertTrue(sentHere().toString(), events.size() == count);
        return events;
    }

    private List<String> sentHere() {
        List<String> sent = AppsFlyerLib.getInstance().sent();
        // Skips the events recorded before setUp took its mark.
        return sent.subList(sentBefore, sent.size());
    }
}
