/*
 * Public face of MyGames sign-in. getInstance always returns one static MyGamesWrapper, and the
 * first call made after MRGService has both a context and a host gives it a MyGamesImpl and calls
 * onAppStart once. The abstract methods cover login with an optional activity and scopes, logout,
 * session checks, tokens, avatars, network choice, subscriptions and the hub.
 */
package games.my.mrgs.authentication.mygames;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.mygames.internal.MyGamesImpl;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * MyGames sign-in, subscription and hub. {@link #getInstance()} works once MRGService is started;
 * before that every call fails or returns an empty value.
 */
public abstract class MRGSMyGames implements MRGSAuthentication {

    /**
     * Created eagerly and never replaced, so references taken before MRGService starts keep
     * working once it has; only its base is set later.
     */
    private static final MyGamesWrapper INSTANCE = new MyGamesWrapper();
    /**
     * Guarded by the INSTANCE lock. Once true, setBase and onAppStart never run again, even if the
     * service later reports another context or host.
     */
    private static boolean started;

    public MRGSMyGames() {
    }

    @NonNull
    public static MRGSMyGames getInstance() {
        // The lock makes checking and setting started one step, so two threads racing on first
        // access can't each build a MyGamesImpl.
        synchronized (INSTANCE) {
            MRGServiceImpl service = MRGServiceImpl.getInstance();
            Context context = service.getContext();
            MRGSHost host = service.getHost();
            // Both the context and the host are needed; if either is still null, started stays
            // false and the next call tries again. For example, a call before MRGService.service
            // does nothing, and the first call after it does the setup.
            if (!started && context != null && host != null) {
                started = true;
                // Uses the app id that MRGSApplication holds at this moment; MRGService.service
                // sets it before it starts the service.
                INSTANCE.setBase(new MyGamesImpl(context, MRGSApplication.getInstance().getAppId(), host));
                INSTANCE.onAppStart();
            }
        }
        return INSTANCE;
    }

    public abstract void setOnSubscriptionListener(@Nullable OnSubscriptionListener listener);

    @NonNull
    public abstract String getSocialId();

    public abstract void login(@NonNull MRGSLoginCallback callback);

    public abstract void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback);

    public abstract void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback);

    public abstract void login(@NonNull Activity activity, @Nullable List<String> scopes, @NonNull MRGSLoginCallback callback);

    public abstract void logout();

    public abstract boolean isLoggedIn();

    public abstract void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback);

    public abstract void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback);

    public abstract void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback);

    public abstract void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback);

    public abstract void setHideBrandOccurrences(boolean hide);

    public abstract boolean shouldHideBrandOccurrences();

    public abstract void setPrimaryNetwork(@Nullable String network);

    public abstract void setExcludedNetworks(@Nullable List<String> networks);

    public abstract void setIgnoreCachedSession(boolean ignore);

    public abstract boolean shouldIgnoreCachedSession();

    public abstract void subscribe(@NonNull Activity activity);

    public abstract void subscribe(@NonNull Activity activity, @Nullable Consumer<MRGSError> error);

    public abstract void subscribe(@NonNull Activity activity, @Nullable String subscriptionId);

    public abstract void subscribe(@NonNull Activity activity, @Nullable String subscriptionId, @Nullable Consumer<MRGSError> error);

    public abstract void isSubscribed(@NonNull BiConsumer<Boolean, MRGSError> callback);

    public abstract void openHub();

    public abstract void openHub(@Nullable MRGSMyGamesHubPage page);

    /**
     * Told after the subscription page returns to the app, with the subscription state then.
     */
    public interface OnSubscriptionListener {
        void onSubscriptionChanged(boolean subscribed);
    }
}
