package games.my.mrgs.notifications.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Utils {

    private Utils() {
    }

    /**
     * Below API 33 posting notifications needs no runtime permission, so it counts as granted
     * there.
     */
    public static boolean isPostNotificationsGranted(@NonNull Context context) {
        return Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Remove extra quotes around json data
     *
     * @param json that might looks like <pre>{@code "{ "content": "{"key":"value"}" }"}</pre>
     * @return trimmed json, e.g <pre>{@code { "content": {"key":"value"} }}</pre>
     */
    public static String removeJsonExtraQuotes(@NonNull String json) {
        // Drops any single or double quote directly before '{' or after '}', wherever it appears.
        // All other quotes are kept.
        return json
                .replaceAll("[\"']\\{", "{")
                .replaceAll("\\}[\"']", "}");
    }
}
