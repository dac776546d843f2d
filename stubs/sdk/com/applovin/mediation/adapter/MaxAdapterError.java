// Stand-in for the AppLovin MAX SDK (not the real SDK): an error a mediation adapter reports to MAX.
// The codes of the named errors are this stand-in's own.
package com.applovin.mediation.adapter;

public class MaxAdapterError {

    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-5201, "Not initialized");
    public static final MaxAdapterError INVALID_LOAD_STATE = new MaxAdapterError(-5202, "Invalid load state");
    public static final MaxAdapterError WEBVIEW_ERROR = new MaxAdapterError(-5203, "WebView error");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-5204, "Ad display failed");

    private final int code;
    private final String message;

    public MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
