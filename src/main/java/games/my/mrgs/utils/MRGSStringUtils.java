/*
 * Null-tolerant emptiness checks where null and a zero-length sequence both count as empty.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {

    private MRGSStringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }
}
