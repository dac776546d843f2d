/*
 * Turns purchases, subscriptions, trials and session counts into named AppsFlyer events and passes
 * them all to one AppsFlyerImpl, which drops them unless its init enabled it. init and start only
 * forward to that AppsFlyerImpl, and getAppsFlyer hands the same object to apps.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.analytics.internal.events.SubscriptionEvent;
import games.my.mrgs.analytics.internal.events.TrialEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics: AppsFlyer events for purchases, subscriptions, trials and sessions.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AnalyticsImpl extends MRGSAnalytics {

    private static final String TOTAL_SESSIONS_KEY = "MRGSAnalytics.TOTAL_SESSIONS";

    private final AppsFlyerImpl appsFlyer = new AppsFlyerImpl();

    /**
     * Returns true only when afParams carries a non-empty dev key, as AppsFlyerImpl.init decides.
     */
    boolean init(@NonNull Context context, @NonNull MRGServiceParams params, @Nullable MRGSAppsFlyerParams afParams) {
        return appsFlyer.init(context, afParams);
    }

    void start(@NonNull Activity activity) {
        appsFlyer.start(activity);
    }

    /**
     * Counts the app's sessions (stored across runs) and reports the total.
     */
    synchronized void trackTotalSession() {
        // Starts at 1, so a stored value that won't parse counts as a first session. Otherwise the
        // total is the stored count plus one: "4" gives 5, and the default "0" makes a fresh
        // install report 1. The method is synchronized so two calls can't read the same count and
        // store the same total.
        int total = 1;
        try {
            total = Integer.parseInt(MRGS.getUserDefaults(TOTAL_SESSIONS_KEY, "0")) + 1;
        } catch (NumberFormatException ignored) {
            // a broken counter starts again
        }
        // Stored before logging, so the count still goes up when AppsFlyer is off and drops the
        // event.
        MRGS.setUserDefaults(TOTAL_SESSIONS_KEY, String.valueOf(total));
        Map<String, Object> values = new HashMap<>();
        values.put("total_sessions", total);
        appsFlyer.logEvent("mrgs_total_session", values);
    }

    void trackTrial(@NonNull TrialEvent event) {
        appsFlyer.logEvent("af_start_trial", event.toMap());
    }

    void trackSubscription(@NonNull SubscriptionEvent event) {
        appsFlyer.logEvent("af_subscribe", event.toMap());
    }

    void trackPurchase(@NonNull String productId, @NonNull String transactionId, @NonNull String currency, int quantity, double price) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_content_id", productId);
        values.put("af_order_id", transactionId);
        values.put("af_currency", currency);
        values.put("af_quantity", quantity);
        // The price goes into af_revenue as passed and is not multiplied by the quantity.
        values.put("af_revenue", price);
        appsFlyer.logEvent("af_purchase", values);
    }

    @NonNull
    @Override
    public MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }
}
