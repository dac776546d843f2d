package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * The app as MRGS knows it: its id and secret, empty until MRGService is started.
 */
public final class MRGSApplication {

    private static final MRGSApplication INSTANCE = new MRGSApplication();

    private volatile String appId = "";
    private volatile String secret = "";

    private MRGSApplication() {
    }

    @NonNull
    public static MRGSApplication getInstance() {
        return INSTANCE;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getSecret() {
        return secret;
    }

    void set(@NonNull String appId, @NonNull String secret) {
        this.appId = appId;
        this.secret = secret;
    }
}
