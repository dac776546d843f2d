package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/**
 * Access token of a social network session.
 */
public interface MRGSAccessToken {

    @NonNull
    String getSocialId();

    @NonNull
    String getAccessToken();

    @NonNull
    String getTokenSecret();

    /**
     * Unix time in seconds after which the token is no longer valid.
     */
    long getExpirationDate();
}
