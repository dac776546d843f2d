/*
 * Queues metric and custom purchase requests on MRGSTransferManager's sending buffer through one
 * shared instance; neither method sends anything on its own.
 */
package games.my.mrgs.metrics;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPurchaseEvent;
import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Sends metrics and custom purchases to the MRGS back end.
 */
public final class MetricsCenter {

    public static final String ACTION_METRIC = "metric";

    private static final MetricsCenter INSTANCE = new MetricsCenter();

    private MetricsCenter() {
    }

    @NonNull
    public static MetricsCenter getInstance() {
        return INSTANCE;
    }

    public void addEvent(@NonNull MetricEvent event) {
        MRGSMap request = new MRGSMap();
        // The action name goes in the GET map and the event's fields in the POST map.
        request.put("GET", new MRGSMap("action", ACTION_METRIC));
        request.put("POST", event.toMap());
        MRGSTransferManager.addToSendingBuffer(request);
    }

    public void addPurchaseEvent(@NonNull MRGSRevenue revenue) {
        MRGSLog.d("MetricsCenter custom purchase " + revenue);
        // Custom purchases take their whole request from CustomPurchaseEvent.toRequest instead of
        // building the GET/POST pair here.
        MRGSTransferManager.addToSendingBuffer(new MRGSPurchaseEvent.CustomPurchaseEvent(revenue).toRequest());
    }
}
