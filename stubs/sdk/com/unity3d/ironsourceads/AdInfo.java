// Stand-in for the ironSource Ads SDK (not the real SDK): the identity of a loaded bidding ad.
package com.unity3d.ironsourceads;

public class AdInfo {

    private final String instanceId;
    private final String adId;

    public AdInfo(String instanceId, String adId) {
        this.instanceId = instanceId;
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public String toString() {
        return "AdInfo{instanceId=" + instanceId + ", adId=" + adId + "}";
    }
}
