package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Base URLs of the MRGS back end: one for the app's endpoints (email, auth) and one for the API
 * actions of the transfer manager.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSHost {

    @NonNull
    private final String host;
    @NonNull
    private final String apiHost;

    public MRGSHost(@NonNull String host, @NonNull String apiHost) {
        this.host = trimEnd(host);
        this.apiHost = trimEnd(apiHost);
    }

    /**
     * e.g. ("123", "/myGamesAuth/checkConfirm/") gives "&lt;host&gt;/123/myGamesAuth/checkConfirm/".
     */
    @NonNull
    public String makeEndpoint(@NonNull String appId, @NonNull String path) {
        return host + "/" + appId + "/" + trimStart(path);
    }

    @NonNull
    public String makeApiEndpoint(@NonNull String appId, @NonNull String path) {
        return apiHost + "/" + appId + "/" + trimStart(path);
    }

    @NonNull
    public String getHost() {
        return host;
    }

    private static String trimEnd(String value) {
        String result = value;
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    private static String trimStart(String value) {
        String result = value;
        while (result.startsWith("/")) result = result.substring(1);
        return result;
    }
}
