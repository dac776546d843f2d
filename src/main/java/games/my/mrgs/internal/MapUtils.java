package games.my.mrgs.internal;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * The value under key when it has the default's type (or the default is null), else def.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(MRGSMap map, String key, T def) {
        if (map == null) return def;
        Object value = map.get(key);
        if (value == null) return def;
        if (def != null && !def.getClass().isInstance(value)) return def;
        return (T) value;
    }
}
