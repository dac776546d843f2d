package games.my.mrgs.support.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Result of a support request, on the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Callback<T> {

    void onResponse(@NonNull Response<T> response);

    void onFailure(@NonNull Throwable error);
}
