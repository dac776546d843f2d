package games.my.mrgs.recsys;

import static org.junit.Assert.assertEquals;

import games.my.mrgs.MRGSTestStart;
import games.my.mrgs.stub.MRGSStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

    @Test
    public void trackedEventIsSent() throws Exception {
        MRGSStubServer server = MRGSTestStart.start();
        try {
            MRGSRecSysEvents.CurrencyChangeEvent event = new MRGSRecSysEvents.CurrencyChangeEvent("gold", "tx-5", 250f, "coins");

            MRGSRecommendations.getInstance().trackEvent(event);

            JSONObject sent = server.await("recSysEvent", 10_000).json();
            assertEquals("currency_change", sent.getString("eventName"));
            assertEquals("gold", sent.getString("objectId"));
            assertEquals("tx-5", sent.getString("transactionId"));
            assertEquals(250.0, sent.getDouble("amt"), 0.0);
            assertEquals("coins", sent.getString("currency"));
        } finally {
            server.stop();
        }
    }
}
