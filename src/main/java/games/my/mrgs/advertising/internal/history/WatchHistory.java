package games.my.mrgs.advertising.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How many times the user has watched each cross-promo campaign (campaign id to count), sent with
 * the campaign check.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class WatchHistory {

    @NonNull
    private final Map<String, Integer> watches;

    public WatchHistory(@NonNull Map<String, Integer> watches) {
        this.watches = new LinkedHashMap<>(watches);
    }

    @NonNull
    public MRGSMap toMRGSMap() {
        MRGSMap map = new MRGSMap();
        map.putAll(watches);
        return map;
    }
}
