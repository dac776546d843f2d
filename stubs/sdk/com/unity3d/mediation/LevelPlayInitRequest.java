// Stand-in for the LevelPlay SDK (not the real SDK): what LevelPlay is initialized with.
package com.unity3d.mediation;

import java.util.ArrayList;
import java.util.List;

public class LevelPlayInitRequest {

    private final String appKey;
    private final String userId;
    private final List<LevelPlay.AdFormat> legacyAdFormats;

    private LevelPlayInitRequest(Builder builder) {
        appKey = builder.appKey;
        userId = builder.userId;
        legacyAdFormats = builder.legacyAdFormats;
    }

    String getAppKey() {
        return appKey;
    }

    String getUserId() {
        return userId;
    }

    List<LevelPlay.AdFormat> getLegacyAdFormats() {
        return legacyAdFormats;
    }

    public static class Builder {
        private final String appKey;
        private String userId;
        private List<LevelPlay.AdFormat> legacyAdFormats = new ArrayList<>();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> formats) {
            legacyAdFormats = new ArrayList<>(formats);
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(this);
        }
    }
}
