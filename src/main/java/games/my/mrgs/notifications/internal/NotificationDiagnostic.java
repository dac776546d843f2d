/*
 * Collects integration diagnostics for the notifications module. Callbacks set flags when the
 * module is initialized and when a push token is queued for the server, and onIntegrationResult
 * records whether the server reported a missing push server key. getIntegrationResult renders
 * these values as a text block, and getRecommendations turns the certificate state into advice
 * text.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NotificationDiagnostic extends NotificationDiagnosticInfo {
    private static final String TAG = "MRGSNotifications";
    private static final String J_EMPTY_CERTIFICATE = "empty_notifications_certificate";
    private static final int FALSE_DEFAULT = 0;
    /**
     * Null means no integration result has arrived yet; both report methods treat it as unknown.
     */
    @Nullable
    private Boolean hasNotificationCertificate;
    private boolean isInitialized;
    private boolean isPushTokenSentToServer;

    private NotificationDiagnostic() {}

    @Override
    public void initialized() {
        isInitialized = true;
    }

    @Override
    public void sendPushTokenToServer() {
        isPushTokenSentToServer = true;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        String cert = hasNotificationCertificate != null ? Boolean.toString(hasNotificationCertificate) : "unknown";
        return TAG + "{" +
                "\n\tisEnabled: true" +
                "\n\tisInitialized: " + isInitialized +
                "\n\tisPushTokenSentToServer: " + isPushTokenSentToServer +
                "\n\tisCertificateUpToDate: " + cert +
                "\n}";
    }

    @NonNull
    @Override
    public String getRecommendations() {
        if (hasNotificationCertificate == null) {
            return "MRGSNotifications: Couldn't validate certificate. Make sure you have a stable internet connection and try aging.\n";
        }
        if (!hasNotificationCertificate) {
            return "MRGSNotifications: Push notification server key was not added to https://dashboard.example. We can't " +
                    "send push notifications without it. Please add a valid push notification server key in app settings " +
                    "at https://dashboard.example. Learn more: https://dashboard.example/Doc/ru/notification/add-keys/#android\n";
        }
        // Reached only when the certificate was confirmed present, so no advice is given.
        return "";
    }

    void onIntegrationResult(@NonNull MRGSMap map) {
        // A missing key reads as 0 and so counts as having a certificate. Any nonzero value, for
        // example 1, stores false and makes getRecommendations ask for a server key.
        hasNotificationCertificate = map.get(J_EMPTY_CERTIFICATE, FALSE_DEFAULT) == FALSE_DEFAULT;
    }
}
