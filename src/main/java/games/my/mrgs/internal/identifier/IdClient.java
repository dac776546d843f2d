package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * A source of the device's advertising id.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IdClient {

    boolean isAvailable(@NonNull Context context);

    /**
     * The id from the last getInfo, or null before it.
     */
    @Nullable
    String getId();

    boolean hasId();

    @NonNull
    Info getInfo(@NonNull Context context) throws Exception;

    interface Info {
        @Nullable
        String getId();

        boolean isLimitAdTrackingEnabled();
    }
}
