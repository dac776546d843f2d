// Stand-in for the LevelPlay SDK (not the real SDK): an ad won in the stand-in's auction for an
// ad unit. The winner is ironSource, or APS when APS network data was set for its format; it pays
// the stand-in's revenue, or the bid floor when that is higher.
package com.unity3d.mediation;

import com.unity3d.mediation.impl.AdScreen;

public class LevelPlayAdInfo {

    private final String adUnitId;
    private final String adFormat;
    private final String adNetwork;
    private final String auctionId = AdScreen.newId();
    private final double revenue;

    /** apsFormat is the IronSource.AD_UNIT text under which APS data for this format is kept. */
    public LevelPlayAdInfo(String adUnitId, String adFormat, String apsFormat, Double bidFloor) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.adNetwork = AdScreen.takeApsData(apsFormat) ? "APS" : "ironSource";
        this.revenue = Math.max(AdScreen.revenue, bidFloor == null ? 0 : bidFloor / 1000);
    }

    public double getRevenue() {
        return revenue;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAuctionId() {
        return auctionId;
    }

    /** Reports this ad's impression to LevelPlay's impression listeners. */
    public void reportImpression() {
        AdScreen.impression(auctionId, adFormat, adNetwork, revenue);
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo{adUnitId=" + adUnitId + ", adFormat=" + adFormat + ", adNetwork=" + adNetwork
                + ", auctionId=" + auctionId + ", revenue=" + revenue + "}";
    }
}
