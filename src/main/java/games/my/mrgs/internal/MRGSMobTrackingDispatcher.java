/*
 * Forwards a custom user id, metric events and purchase data to MyTracker's static API. The
 * numeric metric overload turns the id into a string and reuses the string path. That path packs
 * value, level and objectId into a map of strings. A purchase arrives as two JSON strings, which
 * are parsed before they are handed on.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.my.tracker.MyTracker;

import games.my.mrgs.MRGSLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands user ids, metrics and Google purchases on to MyTracker.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSMobTrackingDispatcher {

    private MRGSMobTrackingDispatcher() {
    }

    public static void dispatchUserId(@NonNull String userId) {
        MyTracker.getTrackerParams().setCustomUserId(userId);
    }

    public static void dispatchMetricEvent(int metricId, int value, int level, int objectId) {
        // For example, metric id 42 is sent as the code "42".
        dispatchMetricEvent(String.valueOf(metricId), value, level, objectId);
    }

    public static void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {
        // A null code drops the event before any map is built.
        if (metricCode == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("value", String.valueOf(value));
        params.put("level", String.valueOf(level));
        params.put("objectId", String.valueOf(objectId));
        MyTracker.trackEvent(metricCode, params);
    }

    public static void dispatchPurchase(String skuDetails, String purchaseData, String dataSignature) {
        try {
            // Both strings must hold JSON objects. If parsing fails, the error is logged and the
            // purchase is not tracked.
            MyTracker.trackPurchaseEvent(new JSONObject(skuDetails), new JSONObject(purchaseData), dataSignature);
        } catch (JSONException e) {
            MRGSLog.error("MRGSMobTrackingDispatcher couldn't read the purchase: " + e);
        }
    }
}
