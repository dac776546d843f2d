package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/**
 * A signed-in user of a social network.
 */
public interface MRGSUser {

    @NonNull
    String getUserId();

    @NonNull
    String getSocialId();

    @NonNull
    String getNickName();

    @NonNull
    String getFirstName();

    @NonNull
    String getLastName();

    @NonNull
    String getFullName();

    /**
     * "male", "female" or "unknown".
     */
    @NonNull
    String getGender();

    /**
     * "dd.MM.yyyy" or empty.
     */
    @NonNull
    String getBirthDate();
}
