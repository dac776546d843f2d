package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

/**
 * The latest settings from the MRGS back end (the "config" of its reply to the "online" action);
 * null until one arrives.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSRemoteConfig {

    private static final MRGSRemoteConfig INSTANCE = new MRGSRemoteConfig();

    @Nullable
    private volatile MRGSConfig latestConfig;

    @NonNull
    public static MRGSRemoteConfig getInstance() {
        return INSTANCE;
    }

    @Nullable
    public MRGSConfig getLatestConfig() {
        return latestConfig;
    }

    public void update(@NonNull JSONObject config) {
        latestConfig = new MRGSConfig(config);
    }
}
