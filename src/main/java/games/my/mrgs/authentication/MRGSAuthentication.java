package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

/**
 * Sign-in of one social network: the signed-in user and an external sign-out notice.
 */
public interface MRGSAuthentication {

    void getCurrentUser(@NonNull UserCallback callback);

    void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener);

    interface UserCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }

    /**
     * Told when the session ends without the app asking (e.g. the stored session expired).
     */
    interface OnExternalLogoutListener {
        void onExternalLogout(@NonNull String socialId);
    }
}
