// Stand-in for the ironSource SDK (not the real SDK): a network's settings from the mediation
// configuration: provider name, application settings and per-ad-unit instance settings.
package com.ironsource.mediationsdk.model;

import org.json.JSONObject;

public class NetworkSettings {

    private final String providerName;
    private final JSONObject applicationSettings;
    private final JSONObject interstitialSettings;
    private final JSONObject rewardedVideoSettings;

    public NetworkSettings(String providerName, JSONObject applicationSettings,
                           JSONObject interstitialSettings, JSONObject rewardedVideoSettings) {
        this.providerName = providerName;
        this.applicationSettings = applicationSettings;
        this.interstitialSettings = interstitialSettings;
        this.rewardedVideoSettings = rewardedVideoSettings;
    }

    public String getProviderName() {
        return providerName;
    }

    public JSONObject getApplicationSettings() {
        return applicationSettings;
    }

    public JSONObject getInterstitialSettings() {
        return interstitialSettings;
    }

    public JSONObject getRewardedVideoSettings() {
        return rewardedVideoSettings;
    }
}
