/*
 * Builds nested MRGSMap values and checks their JSON form from asJsonString, typed get with and
 * without a default, and MRGS.formatForHTTP's query-string encoding.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MRGSMapTest {

    @Test
    public void nestedMapsAndListsBecomeJson() throws Exception {
        // The two-argument constructor holds one key/value pair, and addObject and put add more.
        MRGSMap user = new MRGSMap("userId", "u1");
        user.addObject("loginTime", 17);
        MRGSMap request = new MRGSMap();
        request.put("user", user);
        request.put("tags", Arrays.asList("a", "b"));
        request.put("flag", true);

        JSONObject json = new JSONObject(request.asJsonString());

        assertEquals("u1", json.getJSONObject("user").getString("userId"));
        assertEquals(17, json.getJSONObject("user").getInt("loginTime"));
        assertEquals("b", json.getJSONArray("tags").getString(1));
        assertEquals(true, json.getBoolean("flag"));
        String userId = request.<MRGSMap>get("user").get("userId");
        assertEquals("u1", userId);
        // A missing key returns the default given, 5.
        assertEquals(Integer.valueOf(5), request.get("missing", 5));
        // The nested map becomes the bracketed key b[c], percent-encoded as b%5Bc%5D. The space in
        // 'x y' becomes '+', and here a comes before b.
        assertEquals("a=1&b%5Bc%5D=x+y", MRGS.formatForHTTP(map("a", 1, "b", new MRGSMap("c", "x y")), null));
    }

    private static MRGSMap map(String k1, Object v1, String k2, Object v2) {
        MRGSMap map = new MRGSMap(k1, v1);
        map.put(k2, v2);
        return map;
    }
}
