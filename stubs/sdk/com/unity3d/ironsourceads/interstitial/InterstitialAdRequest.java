// Stand-in for the ironSource Ads SDK (not the real SDK): a request for a bidding interstitial ad.
package com.unity3d.ironsourceads.interstitial;

public class InterstitialAdRequest {

    final String instanceId;
    final String adm;

    private InterstitialAdRequest(String instanceId, String adm) {
        this.instanceId = instanceId;
        this.adm = adm;
    }

    public static class Builder {
        private final String instanceId;
        private final String adm;

        public Builder(String instanceId, String adm) {
            this.instanceId = instanceId;
            this.adm = adm;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(instanceId, adm);
        }
    }
}
