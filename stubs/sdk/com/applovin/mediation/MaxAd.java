// Stand-in for the AppLovin MAX SDK (not the real SDK): an ad won by the stand-in's auction for
// an ad unit. Its network is "AppLovin", or "APS" when the load carried an Amazon ad response.
package com.applovin.mediation;

import java.util.UUID;

public class MaxAd {

    private final String networkName;
    private final String creativeId = UUID.randomUUID().toString().substring(0, 8);
    private final double revenue;
    private final String waterfall;

    public MaxAd(String adUnitId, String format, String networkName, double revenue) {
        this.networkName = networkName;
        this.revenue = revenue;
        this.waterfall = format + " " + adUnitId + ": [" + networkName + " " + revenue + "]";
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getWaterfall() {
        return waterfall;
    }
}
