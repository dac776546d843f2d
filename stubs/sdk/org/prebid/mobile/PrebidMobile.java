// Stand-in for the Prebid Mobile SDK (not the real SDK): the SDK-wide settings the app writes.
package org.prebid.mobile;

public class PrebidMobile {

    public enum LogLevel {
        DEBUG
    }

    public enum VastMediaSelectionStrategy {
        LOW_QUALITY, MEDIUM_QUALITY, HIGH_QUALITY, HIGH_LIMITED_QUALITY
    }

    /** How long a banner may take to render, in milliseconds. */
    public static long bannerTimeout = 6000;
    public static boolean isCoppaEnabled;
    public static VastMediaSelectionStrategy vastMediaSelectionStrategy = VastMediaSelectionStrategy.LOW_QUALITY;
    private static LogLevel logLevel;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
