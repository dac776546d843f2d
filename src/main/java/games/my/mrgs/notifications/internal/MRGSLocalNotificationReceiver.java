/*
 * Turns a broadcast into a shown notification after two gates: local notifications must be on in
 * the restored MRGS state, and the post-notifications permission must be granted. It reads the
 * content, icons, badge, visibility, group, channel and payload from intent extras, and creates
 * the channel if needed. It then attaches a launch intent that carries the id and payload back to
 * the app, and posts under the intent's id.
 */
package games.my.mrgs.notifications.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;
import games.my.mrgs.notifications.internal.utils.Utils;

/**
 * Shows a local notification when its time comes, from the extras NotificationUtils put in the
 * intent. The manifest names this receiver.
 */
public class MRGSLocalNotificationReceiver extends BroadcastReceiver {

    private static final String DEFAULT_CHANNEL_ID = "mrgs.notifications.default";
    private static final String DEFAULT_CHANNEL_NAME = "Notifications";
    private static final int LOCAL_NOTIFICATIONS = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCenterState state = new NotificationCenterState();
        state.restoreState(true);
        if (!state.isNotificationsEnabled(LOCAL_NOTIFICATIONS)) {
            MRGSLog.d("MRGSLocalNotificationReceiver: local notifications are off");
            return;
        }
        if (!Utils.isPostNotificationsGranted(context)) {
            MRGSLog.d("MRGSLocalNotificationReceiver: POST_NOTIFICATIONS is not granted");
            return;
        }

        // A missing id gives 0. The same id serves as the notification id, the launch extra and
        // the PendingIntent request code, so a later one with the same id replaces this one.
        int id = intent.getIntExtra("MRGSNotificationId", 0);
        String channelId = orDefault(intent.getStringExtra("MRGSLargeNotificationChannelId"), DEFAULT_CHANNEL_ID);
        // The channel has to exist before posting on API 26 and later; an absent or empty name
        // falls back to the default.
        createChannel(context, channelId, orDefault(intent.getStringExtra("MRGSLargeNotificationChannelName"), DEFAULT_CHANNEL_NAME));

        // An absent badge gives 0 and an absent visibility gives private; auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon(context, intent.getStringExtra("mrgs.notification.icon_small"), state))
                .setContentTitle(intent.getStringExtra("MRGSNotificationTitle"))
                .setContentText(intent.getStringExtra("MRGSNotificationMessage"))
                .setNumber(intent.getIntExtra("MRGSNotificationBadgeNumber", 0))
                .setVisibility(intent.getIntExtra("MRGSLargeNotificationChannelVisibility", NotificationCompat.VISIBILITY_PRIVATE))
                .setAutoCancel(true);

        String largeIcon = orDefault(intent.getStringExtra("mrgs.notification.icon_large"), state.getLargeIcon());
        // The intent's large icon wins over the one in the state. A name that resolves to no
        // resource gives 0, and then no large icon is set.
        int largeIconId = largeIcon != null ? ResourcesUtils.getDrawableOrMipmapId(context, largeIcon) : 0;
        if (largeIconId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }
        String groupId = intent.getStringExtra("MRGSNotificationGroupId");
        if (groupId != null && !groupId.isEmpty()) {
            builder.setGroup(groupId);
        }

        // This is null when the app has no launcher activity; the notification then opens nothing
        // on tap.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtra("MRGSNotificationId", id);
            String payload = intent.getStringExtra("MRGSNotificationDeveloperPayload");
            if (payload != null) launch.putExtra("MRGSNotificationDeveloperPayload", payload);
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same
            // id, and a mutability flag is required when targeting API 31.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // A SecurityException from notify is logged and dropped, so the broadcast ends without
            // a crash.
            MRGSLog.error("MRGSLocalNotificationReceiver couldn't show notification " + id, e);
        }
    }

    /**
     * The icon named in the intent, else the one set for MRGS, else the app's icon.
     */
    private static int smallIcon(@NonNull Context context, String name, @NonNull NotificationCenterState state) {
        // For example, a name that resolves gives its id. An unknown name gives 0, then the app
        // icon is used, and only if that is also 0 the system info icon.
        String iconName = orDefault(name, state.getSmallIcon());
        int icon = iconName != null ? ResourcesUtils.getDrawableOrMipmapId(context, iconName) : 0;
        if (icon == 0) icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.ic_dialog_info;
    }

    private static void createChannel(Context context, String channelId, String channelName) {
        // Channels do not exist before API 26; an existing channel is left untouched.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static String orDefault(String value, String def) {
        // An empty string counts as missing, so an empty extra falls back just like an absent one.
        return value != null && !value.isEmpty() ? value : def;
    }
}
