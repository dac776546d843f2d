package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.MRGSShareResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

    @Test
    public void revenueShareOptionsAndShareResult() throws Exception {
        JSONObject revenue = MRGSRevenue.newBuilder("tx-1", "gems", 0.5f, "USD")
                .setDescription("500 gems")
                .build()
                .toJson();
        assertEquals("tx-1", revenue.getString("transactionId"));
        assertEquals("gems", revenue.getString("productId"));
        assertEquals(0.5, revenue.getDouble("price"), 0.0);
        assertEquals("USD", revenue.getString("currency"));
        assertEquals("", revenue.getString("title"));
        assertEquals("500 gems", revenue.getString("description"));

        MRGSShareOptions options = MRGSShareOptions.newBuilder()
                .setTitle("Share")
                .setText("Join my castle")
                .setFiles(Arrays.asList("/a.png", "/b.png"))
                .build();
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MRGSShareOptions copy = ShareOptionsImpl.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Share", copy.getTitle());
        assertNull(copy.getSubject());
        assertEquals("Join my castle", copy.getText());
        assertEquals(Arrays.asList("/a.png", "/b.png"), copy.getFiles());
        assertEquals(Collections.emptyList(), copy.getEmailRecipients());

        MRGSShareResult result = new ShareResultImpl(MRGSShareResult.Status.SUCCESS, "com.example.mail");
        assertEquals(MRGSShareResult.Status.SUCCESS, result.getStatus());
        assertEquals("com.example.mail", result.getChosenTarget());
    }

    @Test
    public void revenueRefusesEmptyIds() {
        assertThrows(IllegalArgumentException.class, () -> MRGSRevenue.newBuilder("", "gems", 1f, "USD").build());
        assertThrows(IllegalArgumentException.class, () -> MRGSRevenue.newBuilder("tx", "", 1f, "USD").build());
        IllegalArgumentException last = assertThrows(IllegalArgumentException.class,
                () -> MRGSRevenue.newBuilder("", "gems", 1f, "").build());
        assertEquals("priceCurrency is empty,this parameter is required", last.getMessage());
    }
}
