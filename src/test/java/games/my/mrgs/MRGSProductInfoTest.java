/*
 * Builds a subscription product with MRGSProductInfo's builder, converts it to JSON and checks
 * every key the JSON must carry. This includes the price text derived from the micros amount and a
 * value merged in only from the extra parameters.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSProductInfoTest {

    @Test
    public void productInfoToJson() throws Exception {
        // The extras hold a "price" key that must lose to the computed price, and a "period" key
        // that has no builder setter of its own.
        JSONObject extras = new JSONObject().put("price", "ignored").put("period", "P1M");

        JSONObject json = MRGSProductInfo.newBuilder("vip_month", "VIP pass", 1990000L, "USD")
                .setType(MRGSProductInfo.ProductType.SUBS)
                .setDescription("30 days of VIP")
                .setExtraParams(extras)
                .build()
                .toJson();

        assertEquals("vip_month", json.getString("productId"));
        assertEquals("subs", json.getString("type"));
        assertEquals("VIP pass", json.getString("title"));
        // 1990000 micros divided by 1,000,000 gives 1.99, written before the currency code; the
        // "ignored" extra did not override it.
        assertEquals("1.99 USD", json.getString("price"));
        assertEquals("USD", json.getString("price_currency_code"));
        assertEquals("1990000", json.getString("price_amount_micros"));
        assertEquals("30 days of VIP", json.getString("description"));
        // period reaches the JSON only through the extras object.
        assertEquals("P1M", json.getString("period"));
    }
}
