// Stand-in for the AppLovin SDK (not the real SDK): the settings the app writes.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String userIdentifier;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    // Added for the XMediator AppLovin/MAX adapters: settings they write before initializing.
    private final java.util.Map<String, String> extraParameters = new java.util.HashMap<>();
    private boolean creativeDebuggerEnabled;
    private boolean verboseLogging;
    private boolean failAdDisplayIfDontKeepActivities;

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    public void setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(boolean enabled) {
        failAdDisplayIfDontKeepActivities = enabled;
    }
}
