// Stand-in for the ironSource Ads SDK (not the real SDK): what the SDK is initialized with.
package com.unity3d.ironsourceads;

import java.util.ArrayList;
import java.util.List;

public class InitRequest {

    private final String appKey;
    private final List<IronSourceAds.AdFormat> legacyAdFormats;
    private final LogLevel logLevel;

    private InitRequest(Builder builder) {
        appKey = builder.appKey;
        legacyAdFormats = builder.legacyAdFormats;
        logLevel = builder.logLevel;
    }

    String getAppKey() {
        return appKey;
    }

    List<IronSourceAds.AdFormat> getLegacyAdFormats() {
        return legacyAdFormats;
    }

    LogLevel getLogLevel() {
        return logLevel;
    }

    public static class Builder {
        private final String appKey;
        private List<IronSourceAds.AdFormat> legacyAdFormats = new ArrayList<>();
        private LogLevel logLevel = LogLevel.NONE;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> formats) {
            legacyAdFormats = new ArrayList<>(formats);
            return this;
        }

        public Builder withLogLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public InitRequest build() {
            return new InitRequest(this);
        }
    }
}
