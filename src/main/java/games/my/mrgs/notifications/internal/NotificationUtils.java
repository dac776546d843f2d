/*
 * Helpers for local notifications: building the Intent that carries a scheduled notification to
 * MRGSLocalNotificationReceiver, and deciding whether a notification is too old to show. The
 * Intent builder copies notification fields into named extras. It falls back to an application
 * name when there is no title. It rewrites resource ids in the custom view maps as resource entry
 * names serialized to JSON strings. Optional fields, such as the large icon, developer payload,
 * custom view ids and channel settings, are added only when present, so a receiver must treat
 * those extras as possibly absent.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class NotificationUtils {
    /**
     * One week in milliseconds, the unit of the times it is compared with: 604800000.
     */
    private static final long ONE_WEEK = 1000L /*milliseconds*/ * 60 /*seconds*/ * 60 /*minutes*/ * 24 /*hours*/ * 7 /*days*/;

    private NotificationUtils() { }

    @NonNull
    public static Intent newLocalNotificationIntent(@NonNull Context context, @NonNull MRGSPushNotification notification) {
        // The explicit component makes this Intent target MRGSLocalNotificationReceiver directly.
        Intent intent = new Intent(context, MRGSLocalNotificationReceiver.class);
        intent.putExtra("MRGSNotificationId", notification.getId());
        // The title extra is never null because getTitle falls back to an application name.
        intent.putExtra("MRGSNotificationTitle", getTitle(context, notification));
        intent.putExtra("MRGSNotificationMessage", notification.getMessage());
        intent.putExtra("mrgs.notification.icon_small", notification.getIcon());
        intent.putExtra("MRGSNotificationSound", notification.getSound());
        intent.putExtra("MRGSNotificationBadgeNumber", notification.getBadgeNumber());
        intent.putExtra("MRGSNotificationGroupId", notification.getGroupId());
        intent.putExtra("MRGSNotificationGroupMessage", notification.getGroupMessage());
        intent.putExtra("MRGSNotificationGroupTitle", notification.getGroupTitle());
        intent.putExtra("MRGSLargeNotificationChannelVisibility", notification.getVisibility());
        if (notification.getLargeIcon() != null) {
            intent.putExtra("mrgs.notification.icon_large", notification.getLargeIcon());
        }

        MRGSMap developerPayload = notification.getDeveloperPayload();
        if (developerPayload != null && !developerPayload.isEmpty()) {
            intent.putExtra("MRGSNotificationDeveloperPayload", developerPayload.asJsonString());
        }

        // An id that does not resolve to an entry name leaves the extra out instead of storing
        // null.
        String view = ResourcesUtils.getResourceEntryName(context, notification.getCustomViewId());
        if (view != null) {
            intent.putExtra("mrgs.notification.custom.view_id", view);
        }

        String groupViewId = ResourcesUtils.getResourceEntryName(context, notification.getCustomGroupCounterId());
        if (groupViewId != null) {
            intent.putExtra("mrgs.notification.custom.group_counter_id", groupViewId);
        }

        MRGSMap customImage = notification.getCustomImage();
        if (customImage.size() > 0) {
            // Both keys and values of this map are resource ids, so both are converted; entries
            // that fail to resolve are dropped.
            intent.putExtra("mrgs.notification.custom.image", convertAllIdsToResName(context, customImage).asJsonString());
        }

        MRGSMap customText = notification.getCustomText();
        if (customText.size() > 0) {
            intent.putExtra("mrgs.notification.custom.text", convertAllIdsToResName(context, customText).asJsonString());
        }

        MRGSMap customTextStrings = notification.getCustomTextStrings();
        if (customTextStrings.size() > 0) {
            // Only the keys here are view ids; the values are kept as given.
            intent.putExtra("mrgs.notification.custom.text_strings", convertOnlyVieIdsToResName(context, customTextStrings).asJsonString());
        }

        if (notification.getChannelId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelId", notification.getChannelId());
        }
        if (notification.getChannelName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelName", notification.getChannelName());
        }
        if (notification.getChannelGroupId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupId", notification.getChannelGroupId());
        }
        if (notification.getChannelGroupName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupName", notification.getChannelGroupName());
        }
        return intent;
    }

    @NonNull
    private static String getTitle(@NonNull Context context, @NonNull MRGSPushNotification notification) {
        String title = notification.getTitle();
        if (title != null) {
            return title;
        }

        // The package name stays as the result if no PackageManager is available or the label
        // lookup throws NameNotFoundException.
        String applicationName = context.getPackageName();

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                CharSequence name = packageManager.getApplicationLabel(applicationInfo);
                applicationName = name.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MRGService", e.getMessage(), e);
        }

        return applicationName;
    }

    @NonNull
    private static MRGSMap convertAllIdsToResName(@NonNull Context context, @NonNull MRGSMap map) {
        if (map.isEmpty()) {
            // An empty map is returned as the same instance, not a copy.
            return map;
        }

        MRGSMap updatedMap = new MRGSMap();

        // Keys may be an Integer or a numeric String; any other key type becomes 0, which is then
        // looked up like any other id.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            int key = convertDataToInteger(entry.getKey());
            String keyView = ResourcesUtils.getResourceEntryName(context, key);
            if (keyView == null) {
                MRGSLog.error("MRGSNotification: Couldn't find view by id: " + entry.getKey());
                continue;
            }

            int valueId = convertDataToInteger(entry.getValue());
            String valueName = ResourcesUtils.getResourceEntryName(context, valueId);
            if (valueName == null) {
                MRGSLog.error("MRGSNotification: Couldn't find resources by id: " + entry.getValue());
                continue;
            }

            // The result maps entry names to entry names: a view id key and a resource id value
            // become their two entry names, and unresolved entries are left out.
            updatedMap.put(keyView, valueName);
        }
        return updatedMap;
    }

    @NonNull
    private static MRGSMap convertOnlyVieIdsToResName(@NonNull Context context, @NonNull MRGSMap map) {
        if (map.isEmpty()) {
            return map;
        }

        MRGSMap updatedMap = new MRGSMap();

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            int key = convertDataToInteger(entry.getKey());
            String keyView = ResourcesUtils.getResourceEntryName(context, key);
            if (keyView == null) {
                MRGSLog.error("MRGSNotification: Couldn't find view by id: " + entry.getKey());
                continue;
            }

            // Values are copied unchanged, so they keep whatever type the caller put in.
            updatedMap.put(keyView, entry.getValue());
        }
        return updatedMap;
    }

    /**
     * Integers are unboxed and strings are parsed, for example "42" gives 42. Any other type,
     * including Long or null, gives 0. A non-numeric string makes Integer.parseInt throw
     * NumberFormatException, and neither converter catches it.
     */
    private static int convertDataToInteger(Object idKey) {
        if (idKey instanceof Integer) {
            return (int) idKey;
        }

        if (idKey instanceof String) {
            return Integer.parseInt((String) idKey);
        }

        return 0;
    }

    public static boolean isNotificationExpired(@NonNull MRGSPushNotification notification, long currentTime) {
        // A non-positive current time turns the check off, so nothing counts as expired.
        if (currentTime <= 0) {
            return false;
        }

        long fireDate = notification.getDate().getTime();
        if (fireDate >= currentTime) {
            return false;
        }

        // A fire date at or after currentTime is never expired. Otherwise, for example, a gap of
        // 604800000 ms (a week) counts as expired and a gap of 604799999 does not.
        return currentTime - fireDate >= ONE_WEEK;
    }
}
