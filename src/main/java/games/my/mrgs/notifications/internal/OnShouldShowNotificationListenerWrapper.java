/*
 * Forwards the should-show decision to an optional base listener that can be replaced at any time,
 * and answers false whenever no base is set.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class OnShouldShowNotificationListenerWrapper implements MRGSPushNotificationHandler.OnShouldShowNotificationListener {
    @Nullable
    private MRGSPushNotificationHandler.OnShouldShowNotificationListener base;

    @Nullable
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getBase() {
        return base;
    }

    public void setBase(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener base) {
        this.base = base;
    }

    @Override
    public boolean onShouldShowNotification(@NonNull MRGSPushNotification notification, boolean isInForeground) {
        // Reading the field once into a local means the null check and the call use the same
        // listener, even if setBase runs in between.
        MRGSPushNotificationHandler.OnShouldShowNotificationListener base = this.base;
        return base != null && base.onShouldShowNotification(notification, isInForeground);
    }
}
