package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Settings MRGS is started with: the app id and secret from the MRGS dashboard and the back-end
 * host.
 */
public final class MRGServiceParams {

    /**
     * System property that names the MRGS back end when no host is set, e.g.
     * "http://127.0.0.1:8080".
     */
    public static final String HOST_PROPERTY = "mrgs.host";

    @NonNull
    private final String appId;
    @NonNull
    private final String secret;
    @Nullable
    private String host;
    private boolean crashReportEnabled = true;

    private MRGServiceParams(@NonNull String appId, @NonNull String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    @NonNull
    public static MRGServiceParams init(@NonNull String appId, @NonNull String secret) {
        return new MRGServiceParams(appId, secret);
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getSecret() {
        return secret;
    }

    /**
     * The back-end base URL: the one set here, else the {@link #HOST_PROPERTY} setting.
     */
    @Nullable
    public String getHost() {
        return host != null ? host : System.getProperty(HOST_PROPERTY);
    }

    public void setHost(@Nullable String host) {
        this.host = host;
    }

    public boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    public void setCrashReportEnabled(boolean enabled) {
        this.crashReportEnabled = enabled;
    }
}
