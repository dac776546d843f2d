// Stand-in for the Apptimism SDK (not the real SDK): an SDK error with its code.
package com.apptimism.ads;

public class AptError extends Exception {

    private final int code;

    public AptError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
