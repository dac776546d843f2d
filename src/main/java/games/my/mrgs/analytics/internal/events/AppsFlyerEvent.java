package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Map;

/**
 * An event for AppsFlyer: its values by AppsFlyer key.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class AppsFlyerEvent {

    @NonNull
    public abstract Map<String, Object> toMap();
}
