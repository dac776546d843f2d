package games.my.mrgs.support.internal.api;

import androidx.annotation.RestrictTo;

/**
 * A pending request whose callback can be dropped.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Disposable {
    void dispose();
}
