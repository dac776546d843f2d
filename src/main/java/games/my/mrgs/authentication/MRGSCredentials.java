package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a sign-in gives: the user and the session's access token.
 */
public interface MRGSCredentials {

    @NonNull
    String getSocialId();

    @Nullable
    MRGSUser getUser();

    @Nullable
    MRGSAccessToken getAccessToken();
}
