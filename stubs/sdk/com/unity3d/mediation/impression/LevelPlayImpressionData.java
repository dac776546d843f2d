// Stand-in for the LevelPlay SDK (not the real SDK): the data of one shown impression.
package com.unity3d.mediation.impression;

/**
 * Holds only four values; LevelPlay's impression data also gives country, placement, precision and
 * more.
 */
public class LevelPlayImpressionData {

    private final String auctionId;
    private final String adFormat;
    private final String adNetwork;
    private final Double revenue;

    public LevelPlayImpressionData(String auctionId, String adFormat, String adNetwork, Double revenue) {
        this.auctionId = auctionId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "LevelPlayImpressionData{auctionId=" + auctionId + ", adFormat=" + adFormat + ", adNetwork=" + adNetwork
                + ", revenue=" + revenue + "}";
    }
}
