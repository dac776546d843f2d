// Stand-in for the Prebid Mobile SDK (not the real SDK): a load or render failure; its message is
// "<type>: <detail>".
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {

    public static final String INTERNAL_ERROR = "SDK internal error";

    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
