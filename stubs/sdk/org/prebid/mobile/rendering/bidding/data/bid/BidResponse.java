// Stand-in for the Prebid Mobile SDK (not the real SDK): an OpenRTB bid response, read from its
// JSON: the response id and the first bid's markup and size. Unreadable JSON leaves no markup.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;

public class BidResponse {

    private String id;
    private String adm;
    private int width;
    private int height;

    public BidResponse(String json, AdUnitConfiguration configuration) {
        try {
            JSONObject response = new JSONObject(json);
            id = response.optString("id", null);
            JSONObject bid = response.getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0);
            adm = bid.optString("adm", null);
            width = bid.optInt("w");
            height = bid.optInt("h");
        } catch (JSONException e) {
            adm = null;
        }
    }

    public String getId() {
        return id;
    }

    /** The creative markup, or null when the response holds none (the stand-in's own accessor). */
    public String creative() {
        return adm == null || adm.trim().isEmpty() ? null : adm;
    }

    @Override
    public String toString() {
        return "BidResponse{id=" + id + ", " + width + "x" + height + "}";
    }
}
