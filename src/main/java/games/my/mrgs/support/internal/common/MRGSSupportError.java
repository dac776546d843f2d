/*
 * Creates MRGSError objects tagged with the support domain string, so callers supply only the
 * numeric error code and the message text.
 */
package games.my.mrgs.support.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSSupportError extends MRGSError {

    private static final String DOMAIN = "games.my.mrgs.support";

    private MRGSSupportError(String domain, int errorCode, String errorMessage) {
        super(domain, errorCode, errorMessage);
    }

    @NonNull
    public static MRGSError newError(int errorCode, String errorMessage) {
        return new MRGSError(DOMAIN, errorCode, errorMessage);
    }
}
