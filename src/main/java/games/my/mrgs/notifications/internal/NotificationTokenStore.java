/*
 * Stores a single push token string in the private "pushNotifications" shared preferences, the
 * same file NotificationTracker uses. Each operation first checks for an application context;
 * without one, reads return an empty Optional and writes do nothing.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGService;
import games.my.mrgs.utils.optional.Optional;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NotificationTokenStore {
    private static final String SHARED_PREF_NAME = "pushNotifications";
    private static final String TOKEN_KEY = "pushToken";
    private static final String TOKEN_DEFAULT_VALUE = "";

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Optional<String> getPushToken() {
        // When a context exists but no token was saved, this returns an Optional holding an empty
        // string, so callers must check emptiness as well as presence.
        return MRGService.getAppContext() != null ? Optional.of(preferences().getString(TOKEN_KEY, TOKEN_DEFAULT_VALUE)) : Optional.empty();
    }

    public static void savePushToken(String token) {
        if (MRGService.getAppContext() != null) {
            // apply changes the in-memory preferences at once and writes to disk asynchronously.
            preferences().edit().putString(TOKEN_KEY, token).apply();
        }
    }

    public static void clearPushToken() {
        if (MRGService.getAppContext() != null) {
            preferences().edit().remove(TOKEN_KEY).apply();
        }
    }
}
