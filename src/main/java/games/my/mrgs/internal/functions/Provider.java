package games.my.mrgs.internal.functions;

import androidx.annotation.RestrictTo;

/**
 * Gives a value each time it is asked.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Provider<T> {
    T get();
}
