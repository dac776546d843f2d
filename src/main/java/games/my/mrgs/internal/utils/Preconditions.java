/*
 * Argument checks that return the accepted value, so a check can wrap an assignment; a failure
 * throws with the caller's message.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Preconditions {

    private Preconditions() {
    }

    public static String checkStringNotEmpty(String value, String message) {
        // Null and empty both give IllegalArgumentException here.
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(message);
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
