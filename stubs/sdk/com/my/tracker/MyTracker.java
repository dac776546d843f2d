/*
 * Stand-in for the MyTracker SDK (com.my.tracker). It is NOT the real SDK: it has only the members
 * that this tree calls (through games.my.mrgs.internal.MRGSMobTrackingDispatcher) and keeps what
 * it is given in memory, where the real SDK would send it to its servers.
 */
package com.my.tracker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MyTracker {

    public static final String VERSION = "stand-in";

    private static final MyTrackerParams TRACKER_PARAMS = new MyTrackerParams();
    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

    private MyTracker() {
    }

    public static MyTrackerParams getTrackerParams() {
        return TRACKER_PARAMS;
    }

    public static void trackEvent(String name, Map<String, String> eventParams) {
        SENT.add("event " + name + " " + new JSONObject(eventParams) + " user=" + TRACKER_PARAMS.getCustomUserId());
    }

    public static void trackPurchaseEvent(JSONObject skuDetails, JSONObject purchaseData, String dataSignature) {
        SENT.add("purchase " + skuDetails.optString("productId") + " " + purchaseData.optString("orderId")
                + " user=" + TRACKER_PARAMS.getCustomUserId());
    }

    /**
     * What the stand-in has been given, oldest first (read by tests).
     */
    public static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
