/*
 * Wraps the AppsFlyer SDK so that each call checks one enabled flag, which only init sets; init
 * must run first, then start with an activity. Until a dev key turns the flag on, events are
 * dropped, the AppsFlyer id is empty and the customer user id is not passed on. The fields are
 * volatile so values written by init are seen by calls made on other threads.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer behind MRGS: on only after init with a dev key; everything sent while off is dropped.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AppsFlyerImpl implements MRGSAppsFlyer {

    @Nullable
    private volatile Context context;
    private volatile boolean enabled;
    private volatile boolean forwardPayments;
    private volatile boolean forwardMetrics;

    boolean init(@NonNull Context context, @Nullable MRGSAppsFlyerParams params) {
        // Stored even when disabled, but logEvent and getAppsFlyerId check enabled before using
        // it.
        this.context = context;
        // On this early return the forward flags are not reset, but isForwardPaymentsEnabled and
        // isForwardMetricsEnabled also require enabled, so both report false.
        enabled = params != null && !params.getDevKey().isEmpty();
        if (!enabled) {
            MRGSLog.d("MRGSAppsFlyer is off: no dev key");
            return false;
        }
        forwardPayments = params.isForwardPayments();
        forwardMetrics = params.isForwardMetrics();
        // Any consent saved in Storage is set on the SDK before init is called; when none is
        // saved, no consent call is made.
        AppsFlyerConsent consent = new Storage(context).readConsent();
        if (consent != null) {
            AppsFlyerLib.getInstance().setConsentData(consent);
        }
        AppsFlyerLib.getInstance().init(params.getDevKey(), null, context);
        return true;
    }

    void start(@NonNull Activity activity) {
        if (enabled) AppsFlyerLib.getInstance().start(activity);
    }

    boolean isForwardPaymentsEnabled() {
        return enabled && forwardPayments;
    }

    boolean isForwardMetricsEnabled() {
        return enabled && forwardMetrics;
    }

    @NonNull
    String getAppsFlyerId() {
        Context current = context;
        // Returns an empty string, never null, when disabled or when no context has been stored.
        return enabled && current != null ? AppsFlyerLib.getInstance().getAppsFlyerUID(current) : "";
    }

    void setCustomerUserId(@NonNull String customerUserId) {
        if (enabled) AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }

    @Override
    public void sendEvent(@NonNull String eventName, @Nullable Map<String, String> eventValues) {
        // Copies the values into a fresh map typed for Object values; null becomes an empty map,
        // so logEvent always gets a map.
        logEvent(eventName, eventValues != null ? new HashMap<>(eventValues) : new HashMap<>());
    }

    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> eventValues) {
        Context current = context;
        if (!enabled || current == null) {
            MRGSLog.d("MRGSAppsFlyer is off, event dropped: " + eventName);
            return;
        }
        AppsFlyerLib.getInstance().logEvent(current, eventName, eventValues);
    }
}
