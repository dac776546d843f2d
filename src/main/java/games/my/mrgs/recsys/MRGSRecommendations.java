/*
 * Public entry point to the recommendation system. getInstance lazily creates a single RecSysImpl
 * behind this abstract API, and trackEvent is the one operation it exposes.
 */
package games.my.mrgs.recsys;

import androidx.annotation.NonNull;

import games.my.mrgs.recsys.internal.RecSysImpl;

/**
 * Provides Recommendations System module
 */
public abstract class MRGSRecommendations {

    protected static final String TAG = "MRGSRecommendations";

    private static volatile MRGSRecommendations instance;

    @NonNull
    public static MRGSRecommendations getInstance() {
        // Double-checked locking: the volatile field is read once into a local for the fast path
        // and re-read under the class lock, so concurrent first calls still create only one
        // instance.
        MRGSRecommendations instance = MRGSRecommendations.instance;
        if (instance == null) {
            synchronized (MRGSRecommendations.class) {
                instance = MRGSRecommendations.instance;
                if (instance == null) {
                    MRGSRecommendations.instance = instance = new RecSysImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Tracks event
     *
     * @param event to be tracked
     */
    public abstract void trackEvent(@NonNull MRGSRecSysEvent event);
}
