// Stand-in for the LevelPlay SDK (not the real SDK): what LevelPlay reports once initialized.
package com.unity3d.mediation;

public class LevelPlayConfiguration {

    private final String appKey;
    private final String userId;

    LevelPlayConfiguration(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "LevelPlayConfiguration{appKey=" + appKey + ", userId=" + userId + "}";
    }
}
