package games.my.mrgs.internal;

import androidx.annotation.RestrictTo;

/**
 * Modules MRGService looks for; each is loaded by its class name when present.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum MRGSModules {
    ANALYTICS("MRGSAnalytics", "games.my.mrgs.analytics.internal.MRGSAnalyticsModule"),
    REC_SYS("MRGSRecSys", "games.my.mrgs.recsys.internal.MRGSRecommendationsModule");

    public final String moduleName;
    public final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }
}
