package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Opaque values MRGS keeps for itself.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSDefine {

    /**
     * Key material of the files MRGS stores (user, push token). An opaque value, handed on as is.
     */
    public static final String PASTEBOARD_ENCRYPT_USERS = "ae9ba7c62fced375aaef5fcf1d6d0866";

    private MRGSDefine() {
    }

    /**
     * Hands the stored value on as a String; nothing is decoded here.
     */
    @NonNull
    public static String show_encript_string(@NonNull String value) {
        return value;
    }
}
