/*
 * Starts MRGS against the local stub server, queues a campaign check and a campaign click through
 * MRGSTransferManager, then reads back what the server received for each action. The check is
 * awaited before the click, each for up to ten seconds.
 */
package games.my.mrgs.advertising.internal.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import games.my.mrgs.MRGSTestStart;
import games.my.mrgs.advertising.internal.history.WatchHistory;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.stub.MRGSStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingRequestsTest {

    @Test
    public void campaignRequestsGoToTheCrossPromoEndpoint() throws Exception {
        MRGSStubServer server = MRGSTestStart.start();
        try {
            // Asking for video only, advertising id 5 and a history of one campaign seen 3 times
            // surface below as forcevideo 1, the advertisingid query value and watch_history in
            // the body.
            MRGSTransferManager.addToSendingBuffer(new AdvertisingCheckRequest.Builder()
                    .checkOnlyVideo(true)
                    .addAdvertisingId(5)
                    .setUserAgent("UA/1")
                    .setWatchHistory(new WatchHistory(Collections.singletonMap("c-1", 3)))
                    .build());
            // The click gets an empty second argument and a null third, and neither sub_id nor
            // userAgent appears in its body.
            MRGSTransferManager.addToSendingBuffer(AdvertisingClickAction.createRequest("c-2", "", null)
                    .setPrice(0.25)
                    .build());

            MRGSStubServer.Received check = server.await("iuas_check_campaign", 10_000);
            // The cross-promo path is prefixed with the app id the test start gave MRGS.
            assertEquals("/" + MRGSTestStart.APP_ID + "/crossPromo/", check.path);
            assertEquals("5", check.query.get("advertisingid"));
            JSONObject post = check.json();
            assertEquals(1, post.getInt("forcevideo"));
            assertEquals(1, post.getInt("html5Supported"));
            assertEquals("UA/1", post.getString("userAgent"));
            assertEquals(3, post.getJSONObject("watch_history").getInt("c-1"));
            assertEquals(0, post.getInt("isPortrait"));

            JSONObject click = server.await("iuas_click_campaign", 10_000).json();
            assertEquals("c-2", click.getString("campaign_id"));
            assertEquals(0.25, click.getDouble("adPrice"), 0.0);
            assertFalse(click.has("sub_id"));
            assertFalse(click.has("userAgent"));
        } finally {
            // Stopping in finally frees the server even when an await times out or an assertion
            // fails.
            server.stop();
        }
    }
}
