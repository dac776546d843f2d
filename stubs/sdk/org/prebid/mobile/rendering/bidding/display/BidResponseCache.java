// Stand-in for the Prebid Mobile SDK (not the real SDK): bid responses kept by id for rendering.
package org.prebid.mobile.rendering.bidding.display;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BidResponseCache {

    private static final BidResponseCache INSTANCE = new BidResponseCache();

    private final Map<String, BidResponse> responses = new ConcurrentHashMap<>();

    public static BidResponseCache getInstance() {
        return INSTANCE;
    }

    public void putBidResponse(String id, BidResponse response) {
        if (id != null) {
            responses.put(id, response);
        }
    }
}
