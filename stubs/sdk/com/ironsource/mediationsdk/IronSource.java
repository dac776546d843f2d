// Stand-in for the ironSource SDK (not the real SDK): keeps the user ids the app sets and the
// impression data listeners, which get each impression CustomNetwork reports.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {

    private static String userId;
    private static String dynamicUserId;
    private static final List<ImpressionDataListener> impressionDataListeners = new CopyOnWriteArrayList<>();

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean setDynamicUserId(String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        dynamicUserId = id;
        return true;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getDynamicUserId() {
        return dynamicUserId;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    static void onImpression(ImpressionData impressionData) {
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(impressionData);
        }
    }
}
