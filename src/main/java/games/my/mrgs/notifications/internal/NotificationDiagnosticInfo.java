/*
 * Receives notification milestones for the integration check and reports the outcome and advice as
 * text; subclasses decide what each call records.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Notifications part of the integration check.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class NotificationDiagnosticInfo {

    public abstract void initialized();

    public abstract void sendPushTokenToServer();

    @NonNull
    public abstract String getIntegrationResult();

    @NonNull
    public abstract String getRecommendations();
}
