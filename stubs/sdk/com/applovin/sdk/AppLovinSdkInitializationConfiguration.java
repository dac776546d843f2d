// Stand-in for the AppLovin SDK (not the real SDK): what the SDK is initialized with.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder collects the key, mediation provider, plugin version and two id lists; build copies both
 * lists, so later changes to lists passed to the setters do not reach a built configuration.
 */
public class AppLovinSdkInitializationConfiguration {

    private final String sdkKey;
    private final String mediationProvider;
    private final String pluginVersion;
    private final List<String> testDeviceAdvertisingIds;
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
        pluginVersion = builder.pluginVersion;
        testDeviceAdvertisingIds = new ArrayList<>(builder.testDeviceAdvertisingIds);
        adUnitIds = new ArrayList<>(builder.adUnitIds);
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    String getSdkKey() {
        return sdkKey;
    }

    @Override
    public String toString() {
        return "{sdkKey=" + sdkKey + ", mediationProvider=" + mediationProvider + ", pluginVersion=" + pluginVersion
                + ", testDeviceAdvertisingIds=" + testDeviceAdvertisingIds + ", adUnitIds=" + adUnitIds + "}";
    }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private String pluginVersion;
        private List<String> testDeviceAdvertisingIds = new ArrayList<>();
        private List<String> adUnitIds = new ArrayList<>();

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> ids) {
            this.testDeviceAdvertisingIds = ids;
            return this;
        }

        public Builder setPluginVersion(String pluginVersion) {
            this.pluginVersion = pluginVersion;
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            this.adUnitIds = adUnitIds;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
