/*
 * Tracks two on/off switches, one for local and one for remote notifications, and persists them
 * through MRGS user defaults so they outlive the process. Callers pass an access flag, and the
 * flag picks which switch or switches a call touches. Each enable or disable call writes both
 * switches back at once. restoreState reloads them, so it has to run before the first read if
 * saved values must win over the in-memory defaults of true. Small and large icon names are stored
 * under their own keys and read straight from user defaults instead of being cached.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;

class NotificationCenterState {
    private static final String LOCAL_PUSH_ENABLED_KEY = "MRGSLocalPushService.STATE";
    private static final String REMOTE_PUSH_ENABLED_KEY = "MRGSPushNotifications.STATE";
    private static final boolean REMOTE_PUSH_ENABLED_DEFAULT_VALUE = true;
    private static final boolean LOCAL_PUSH_ENABLED_DEFAULT_VALUE = true;
    private static final String SMALL_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.SMALL_ICON";
    private static final String LARGE_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.LARGE_ICON";

    /**
     * Both switches start enabled until restoreState or a change call replaces them.
     */
    private boolean isLocalPushEnabled = true;
    private boolean isRemotePushEnabled = true;

    void enableNotifications(int accessFlag) {
        changeNotificationType(accessFlag, true);
    }

    void disableNotifications(int accessFlag) {
        changeNotificationType(accessFlag, false);
    }

    private void changeNotificationType(int accessFlag, boolean isEnabled) {
        // 2 - local notifications only, 3 - remote notifications only, anything else - both
        switch (accessFlag) {
            case 2:
                isLocalPushEnabled = isEnabled;
                break;
            case 3:
                isRemotePushEnabled = isEnabled;
                break;
            default:
                isLocalPushEnabled = isEnabled;
                isRemotePushEnabled = isEnabled;
                break;
        }

        // Both keys are written even when only one switch changed, so storage always mirrors the
        // pair held in memory.
        saveState();
    }

    private void saveState() {
        MRGS.setUserDefaults(LOCAL_PUSH_ENABLED_KEY, isLocalPushEnabled);
        MRGS.setUserDefaults(REMOTE_PUSH_ENABLED_KEY, isRemotePushEnabled);
    }

    boolean isNotificationsEnabled(int accessFlag) {
        switch (accessFlag) {
            case 2:
                return isLocalPushEnabled;
            case 3:
                return isRemotePushEnabled;
            default:
                // With the combined flag the result is true only if both switches are on. For
                // example, after disableNotifications(2), isNotificationsEnabled(0) returns false
                // while isNotificationsEnabled(3) still returns true.
                return isLocalPushEnabled && isRemotePushEnabled;
        }

    }

    /**
     * The one default applies to each key that has never been saved; keys saved earlier keep their
     * stored values.
     */
    void restoreState(boolean isEnabledDefaultValue) {
        isLocalPushEnabled = MRGS.getUserDefaults(LOCAL_PUSH_ENABLED_KEY, isEnabledDefaultValue);
        isRemotePushEnabled = MRGS.getUserDefaults(REMOTE_PUSH_ENABLED_KEY, isEnabledDefaultValue);
    }


    @Nullable
    String getSmallIcon() {
        // Returns null until setSmallIcon has stored a name.
        return MRGS.getUserDefaults(SMALL_NOTIFICATION_ICON_KEY, null);
    }

    void setSmallIcon(@NonNull String iconName) {
        MRGS.setUserDefaults(SMALL_NOTIFICATION_ICON_KEY, iconName);
    }

    @Nullable
    String getLargeIcon() {
        return MRGS.getUserDefaults(LARGE_NOTIFICATION_ICON_KEY, null);
    }

    void setLargeIcon(@NonNull String iconName) {
        MRGS.setUserDefaults(LARGE_NOTIFICATION_ICON_KEY, iconName);
    }
}
