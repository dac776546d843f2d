package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.optional.Consumer;

/**
 * A push service (Firebase or Huawei) that gives the device's push token.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PushMessaging {

    void initialize(@NonNull Context context);

    /**
     * Hands the token (null when there is none) to the callback.
     */
    void getToken(@NonNull Consumer<String> callback);
}
