// Stand-in for the LevelPlay SDK (not the real SDK): why a load or a display failed. The codes are
// the stand-in's own.
package com.unity3d.mediation;

public class LevelPlayAdError {

    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError{" + errorCode + ", " + errorMessage + "}";
    }
}
