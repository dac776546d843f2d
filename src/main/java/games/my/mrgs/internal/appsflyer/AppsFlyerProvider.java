package games.my.mrgs.internal.appsflyer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Map;

/**
 * What the core asks of the AppsFlyer side (the analytics module, when it is loaded).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface AppsFlyerProvider {

    @NonNull
    String getAppsFlyerId();

    void setCustomerUserId(@NonNull String customerId);

    void dispatchMetricEvent(int metricId, int value, int level, int objectId);

    void dispatchMetricEvent(String metricCode, int value, int level, int objectId);

    void logAdRevenue(@NonNull String adNetwork, @NonNull String adUnit, @NonNull String placement,
                      double revenue, @Nullable Map<String, String> additionalParameters);
}
