package games.my.mrgs.notifications;

import androidx.annotation.NonNull;

/**
 * Push and local notifications of MRGS.
 */
public abstract class MRGSPushNotificationHandler {

    /**
     * Decides whether a notification that arrives is shown.
     */
    public interface OnShouldShowNotificationListener {
        boolean onShouldShowNotification(@NonNull MRGSPushNotification notification, boolean isInForeground);
    }
}
