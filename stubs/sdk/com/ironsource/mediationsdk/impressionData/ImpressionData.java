// Stand-in for the ironSource SDK (not the real SDK): one impression's data, read from the JSON the
// SDK builds when an ad shows. Absent fields read as null.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public final class ImpressionData {

    private final JSONObject data;

    public ImpressionData(JSONObject data) {
        this.data = data;
    }

    private String text(String key) {
        return data.isNull(key) ? null : data.optString(key);
    }

    private Double number(String key) {
        return data.isNull(key) ? null : data.optDouble(key);
    }

    public String getAuctionId() { return text("auctionId"); }

    public String getAdUnit() { return text("adUnit"); }

    public String getAdNetwork() { return text("adNetwork"); }

    public String getInstanceName() { return text("instanceName"); }

    public String getInstanceId() { return text("instanceId"); }

    public String getPlacement() { return text("placement"); }

    public String getSegmentName() { return text("segmentName"); }

    public String getAb() { return text("ab"); }

    public String getPrecision() { return text("precision"); }

    public Double getRevenue() { return number("revenue"); }

    public Double getLifetimeRevenue() { return number("lifetimeRevenue"); }
}
