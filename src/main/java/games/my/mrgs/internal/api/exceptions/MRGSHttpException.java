package games.my.mrgs.internal.api.exceptions;

import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * An MRGS endpoint answered with an HTTP error code.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGSHttpException extends IOException {

    private final int code;

    public MRGSHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
