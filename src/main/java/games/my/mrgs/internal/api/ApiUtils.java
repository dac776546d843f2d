package games.my.mrgs.internal.api;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ApiUtils {

    private ApiUtils() {
    }

    /**
     * True for a host of the MRGS API (the transfer manager's hosts).
     */
    public static boolean isApiHost(@Nullable String host) {
        return HostProvider.getInstance().isApiHost(host);
    }
}
