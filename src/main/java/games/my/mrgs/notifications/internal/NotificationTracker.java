/*
 * Reports two notification events, delivery of a pending notification and a click, to the MRGS
 * server. When the application has no app ID yet, it stores the notification id locally instead.
 * Stored ids live in the "pushNotifications" shared preferences under one key per event type, so
 * only the latest id of each type is kept. Other code in the package can check for, read and
 * remove a stored id so it can be reported later. Every preference access first checks for an
 * application context; without one it does nothing, or reads 0 or false.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransferManager;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NotificationTracker {
    private static final String TAG = "NotificationTracker";
    private static final String SHARED_PREF_NAME = "pushNotifications";
    private static final String ACTION_NAME = "action";

    private static final String PENDING_NOTIFICATION_ID_KEY = "pending.notificationId";
    private static final String ACTION_PENDING_PUSH_NOTIFICATION = "PushNotificationDidDelivered";
    private static final String PUSH_ARTIKUL_ID_ACTION_NAME = "pushArtikulId";

    private static final String CLICK_NOTIFICATION_ID_KEY = "click.notificationId";
    private static final String ACTION_CLICK_PUSH_NOTIFICATION = "clickPushNotification";

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    static long getPendingNotification() {
        // Returns 0 both when no id is stored and when the context is missing; use
        // hasPendingNotification to tell an absent id from a stored 0.
        return MRGService.getAppContext() != null ? preferences().getLong(PENDING_NOTIFICATION_ID_KEY, 0) : 0;
    }

    static boolean hasPendingNotification() {
        return MRGService.getAppContext() != null && preferences().contains(PENDING_NOTIFICATION_ID_KEY);
    }

    static void removePendingNotification() {
        if (MRGService.getAppContext() != null) {
            preferences().edit().remove(PENDING_NOTIFICATION_ID_KEY).apply();
        }
    }

    /**
     * An empty or null app ID means the event is stored instead of queued. A second call before
     * the stored id is reported overwrites the first.
     */
    public static void trackPending(long id) {
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save " + ACTION_PENDING_PUSH_NOTIFICATION + " with id: " + id);
            savePendingNotificationAction(id);
        } else {
            MRGSMap mrgsMap = new MRGSMap();

            mrgsMap.put("GET", new MRGSMap(ACTION_NAME, ACTION_PENDING_PUSH_NOTIFICATION));
            // Both event types send the id under the same POST parameter and differ only in the
            // GET action.
            mrgsMap.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, id));

            MRGSLog.d(TAG + " send " + ACTION_PENDING_PUSH_NOTIFICATION + " with id: " + id);
            // The request joins the transfer buffer and is sent later, not within this call.
            MRGSTransferManager.addToSendingBuffer(mrgsMap);
        }
    }

    private static void savePendingNotificationAction(long id) {
        if (MRGService.getAppContext() != null) {
            // Without a context the id is not stored, although the save was already logged by the
            // caller.
            preferences().edit().putLong(PENDING_NOTIFICATION_ID_KEY, id).apply();
        }
    }

    static long getClickedNotification() {
        return MRGService.getAppContext() != null ? preferences().getLong(CLICK_NOTIFICATION_ID_KEY, 0) : 0;
    }

    static boolean hasClickedNotification() {
        return MRGService.getAppContext() != null && preferences().contains(CLICK_NOTIFICATION_ID_KEY);
    }

    static void removeClickedNotificationAction() {
        if (MRGService.getAppContext() != null) {
            preferences().edit().remove(CLICK_NOTIFICATION_ID_KEY).apply();
        }
    }

    /**
     * Mirrors trackPending for click events. It stores the id under the click key when there is no
     * app ID, and otherwise queues a clickPushNotification request.
     */
    static void trackClick(long id) {
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save " + ACTION_CLICK_PUSH_NOTIFICATION + " with id: " + id);
            saveClickNotificationAction(id);
        } else {
            MRGSMap mrgsMap = new MRGSMap();

            mrgsMap.put("GET", new MRGSMap(ACTION_NAME, ACTION_CLICK_PUSH_NOTIFICATION));
            mrgsMap.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, id));

            MRGSLog.d(TAG + " send " + ACTION_CLICK_PUSH_NOTIFICATION + " with id: " + id);
            MRGSTransferManager.addToSendingBuffer(mrgsMap);
        }
    }

    private static void saveClickNotificationAction(long id) {
        if (MRGService.getAppContext() != null) {
            preferences().edit().putLong(CLICK_NOTIFICATION_ID_KEY, id).apply();
        }
    }
}
