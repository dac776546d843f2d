// Stand-in for the AppLovin SDK (not the real SDK): what the SDK reports once initialized.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    private final AppLovinSdkInitializationConfiguration initialization;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initialization) {
        this.initialization = initialization;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration" + initialization;
    }
}
