package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

/**
 * Settings the MRGS back end sends to the app.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSConfig {

    private final boolean afAdRevenueReportingEnabled;

    MRGSConfig(@NonNull JSONObject json) {
        afAdRevenueReportingEnabled = json.optBoolean("afAdRevenueReporting", false);
    }

    public boolean isAfAdRevenueReportingEnabled() {
        return afAdRevenueReportingEnabled;
    }
}
