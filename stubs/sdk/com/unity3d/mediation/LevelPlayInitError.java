// Stand-in for the LevelPlay SDK (not the real SDK): why initialization failed. The codes are the
// stand-in's own.
package com.unity3d.mediation;

public class LevelPlayInitError {

    private final int errorCode;
    private final String errorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
