/*
 * Copies an event's parameters into a POST map, queues the request on the sending buffer, and then
 * counts the event in the integration diagnostics.
 */
package games.my.mrgs.recsys.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.recsys.MRGSRecSysEvent;
import games.my.mrgs.recsys.MRGSRecommendations;

import java.util.Map;

/**
 * Sends recommendation events to the MRGS back end as the "recSysEvent" action.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RecSysImpl extends MRGSRecommendations {

    static final String ACTION = "recSysEvent";

    public RecSysImpl() {
    }

    @Override
    public void trackEvent(@NonNull MRGSRecSysEvent event) {
        Map<String, Object> params = event.getEventParams();
        MRGSLog.d(TAG + " trackEvent: " + params);
        MRGSMap post = new MRGSMap();
        // Null parameters still queue the action, with an empty POST map.
        if (params != null) post.putAll(params);
        MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", ACTION));
        request.put("POST", post);
        MRGSTransferManager.addToSendingBuffer(request);
        // The count rises once the request is queued, whether or not it is delivered later.
        MRGSIntegrationCheck.getDiagnosticInfo(RecSysDiagnostic.class).eventTracked();
    }
}
