package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSUsersImpl;
import games.my.mrgs.utils.optional.Optional;

/**
 * The app's current user: login, logout and what is sent about the user.
 */
public abstract class MRGSUsers {

    private static volatile MRGSUsers instance;

    @NonNull
    public static MRGSUsers getInstance() {
        MRGSUsers result = instance;
        if (result == null) {
            synchronized (MRGSUsers.class) {
                if (instance == null) instance = new MRGSUsersImpl();
                result = instance;
            }
        }
        return result;
    }

    @Nullable
    public abstract String getCurrentUserId();

    @NonNull
    public abstract Optional<String> getCurrentUserIdOptional();

    /**
     * Logs the user in: stores it (encrypted) and tells the MRGS back end.
     */
    public abstract void setUserId(@Nullable String userId);

    @Nullable
    public abstract String getNickname();

    public abstract void setNickname(@Nullable String nickname);

    @Nullable
    public abstract MRGSUser getCurrentUser();

    public abstract void logoutCurrentUser();

    public abstract String generateUserIdentifier();

    public abstract void markUserAsCheater(int want, int have);

    public abstract void markUserAsCheater(int want, int have, String comment);

    public abstract void sendUserJsonData(String customJsonData);

    /**
     * Sends the user's email; without a logged-in user it waits for the next login.
     */
    public abstract void setEmail(String email);
}
