// Stand-in for the AppLovin MAX SDK (not the real SDK): why a load or a display failed. The codes
// are the stand-in's own.
package com.applovin.mediation;

public class MaxError {

    private final int code;
    private final String message;
    private final String waterfall;

    public MaxError(int code, String message, String adUnitId) {
        this.code = code;
        this.message = message;
        this.waterfall = adUnitId + ": []";
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** No mediated network answered in the stand-in, so there is no network message. */
    public String getMediatedNetworkErrorMessage() {
        return "";
    }

    public String getWaterfall() {
        return waterfall;
    }
}
