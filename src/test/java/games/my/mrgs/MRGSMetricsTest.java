/*
 * Checks that metrics and purchases reported through MRGSMetrics reach the MRGSStubServer,
 * MyTracker and AppsFlyer. setUp starts with AppsFlyer params that forward metrics, so a plain
 * metric also becomes an AppsFlyer event. Server requests are awaited by action name. AppsFlyer
 * and MyTracker keep each event as a string, and the tests cut out and compare its JSON part.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.my.tracker.MyTracker;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.stub.MRGSStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MRGSMetricsTest {

    private MRGSStubServer server;

    @Before
    public void setUp() throws Exception {
        MRGSAppsFlyerParams appsFlyer = MRGSAppsFlyerParams.init("af-dev-key");
        // Without forwarding, addMetric would have no AppsFlyer event to await. These params are
        // the single entry in the list given to MRGSTestStart.start.
        appsFlyer.setForwardMetrics(true);
        server = MRGSTestStart.start(RuntimeEnvironment.getApplication(), true, Collections.singletonList(appsFlyer));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addMetricIsSentToMRGSMyTrackerAndAppsFlyer() throws Exception {
        // The arguments appear as metricId 42, value 5, level 3 and objectId 7, as the asserts
        // below show.
        MRGSMetrics.addMetric(42, 5, 3, 7);

        JSONObject metric = server.await("metric", 10_000).json();
        assertEquals(42, metric.getInt("metricId"));
        assertEquals(5, metric.getInt("value"));
        assertEquals(3, metric.getInt("level"));
        assertEquals(7, metric.getInt("objectId"));
        String appsFlyerEvent = awaitAppsFlyer("42 ");
        assertTrue(MyTracker.sent().toString(), MyTracker.sent().stream().anyMatch(s -> s.startsWith("event 42 ")));
        // AppsFlyer records '<event> <json> cuid=...'. For '42 {...} cuid=...' the JSON starts at
        // index 3, after '42 ', and ends before the last ' cuid='.
        JSONObject values = new JSONObject(appsFlyerEvent.substring(3, appsFlyerEvent.lastIndexOf(" cuid=")));
        assertEquals("5", values.getString("value"));
        // AppsFlyer gets each value as a string, with level under af_level.
        assertEquals("3", values.getString("af_level"));
        assertEquals("7", values.getString("objectId"));
    }

    @Test
    public void googlePurchaseIsCheckedAndReportedToAppsFlyer() throws Exception {
        String sku = "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";
        String purchase = "{\"orderId\":\"GPA.1111-2222\",\"productId\":\"gems_100\",\"purchaseToken\":\"tok\"}";
        // The order id is approved on the server before the purchase is sent, so the check on
        // payments_android_add succeeds.
        server.approve("GPA.1111-2222", false, false);

        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent(sku, purchase, "sig=="));

        JSONObject sent = server.await("payments_android_add", 10_000).json();
        assertEquals(sku, sent.getString("skuDetails"));
        assertEquals(purchase, sent.getString("purchaseData"));
        assertEquals("sig==", sent.getString("dataSignature"));
        assertTrue(MyTracker.sent().stream().anyMatch(s -> s.startsWith("purchase gems_100 GPA.1111-2222")));
        String purchaseEvent = awaitAppsFlyer("af_purchase ");
        JSONObject values = new JSONObject(purchaseEvent.substring("af_purchase ".length(), purchaseEvent.lastIndexOf(" cuid=")));
        assertEquals("gems_100", values.getString("af_content_id"));
        assertEquals("GPA.1111-2222", values.getString("af_order_id"));
        assertEquals("USD", values.getString("af_currency"));
        // Revenue comes from price_amount_micros: 1 990 000 / 1 000 000 = 1.99, in the SKU's
        // currency.
        assertEquals(1.99, values.getDouble("af_revenue"), 0.0001);
    }

    /**
     * Polls AppsFlyer's recorded events for up to 100 × 100 ms (10 s) and returns the first one
     * starting with the prefix. Otherwise it fails and shows the full list.
     */
    private static String awaitAppsFlyer(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String sent : AppsFlyerLib.getInstance().sent()) {
                if (sent.startsWith(prefix)) return sent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + prefix + " in " + AppsFlyerLib.getInstance().sent());
    }

    @Test
    public void customPurchaseSendsItsRevenue() throws Exception {
        // The builder takes the transaction id, product id, price and currency, and setTitle adds
        // the title checked below.
        MRGSRevenue revenue = MRGSRevenue.newBuilder("tx-9", "chest", 4.5f, "EUR").setTitle("Chest").build();

        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.CustomPurchaseEvent(revenue));

        JSONObject sent = server.await("customPurchase", 10_000).json();
        assertEquals("tx-9", sent.getString("transactionId"));
        assertEquals("chest", sent.getString("productId"));
        // 4.5 is exact as a float, so the 0.0001 tolerance only absorbs the float-to-double step.
        assertEquals(4.5, sent.getDouble("price"), 0.0001);
        assertEquals("EUR", sent.getString("currency"));
        assertEquals("Chest", sent.getString("title"));
    }
}
