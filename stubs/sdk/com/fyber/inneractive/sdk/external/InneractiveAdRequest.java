// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// an ad request for a spot.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {

    private final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }
}
