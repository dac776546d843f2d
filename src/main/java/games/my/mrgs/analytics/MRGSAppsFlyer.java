package games.my.mrgs.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * AppsFlyer as MRGS exposes it.
 */
public interface MRGSAppsFlyer {

    /**
     * Sends an in-app event to AppsFlyer (dropped while analytics is off).
     */
    void sendEvent(@NonNull String eventName, @Nullable Map<String, String> eventValues);
}
