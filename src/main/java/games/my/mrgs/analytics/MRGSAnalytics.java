/*
 * Lazily creates one shared AnalyticsImpl and hands out its AppsFlyer part.
 */
package games.my.mrgs.analytics;

import androidx.annotation.NonNull;

import games.my.mrgs.analytics.internal.AnalyticsImpl;

/**
 * Analytics of MRGS (AppsFlyer), started by MRGService when MRGSAppsFlyerParams are given.
 */
public abstract class MRGSAnalytics {

    private static volatile MRGSAnalytics instance;

    @NonNull
    public static MRGSAnalytics getInstance() {
        MRGSAnalytics result = instance;
        if (result == null) {
            // Double-checked locking: volatile makes the lock-free read see a fully built
            // instance, and rechecking inside the lock stops two threads from each creating one.
            synchronized (MRGSAnalytics.class) {
                if (instance == null) instance = new AnalyticsImpl();
                result = instance;
            }
        }
        return result;
    }

    @NonNull
    public abstract MRGSAppsFlyer getAppsFlyer();
}
