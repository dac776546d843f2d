/*
 * Immutable social-network user built through Builder. builder takes the user id and social id,
 * the with-methods set the name fields, gender and birth date in any order, and build copies them
 * into a new AuthUser. Fields that are never set keep the builder defaults, so their getters
 * return empty strings or "unknown" rather than null.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSUser;

/**
 * Immutable user of a social network, made through {@link #builder}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthUser implements MRGSUser {

    private final String userId;
    private final String socialId;
    private final String nickName;
    private final String firstName;
    private final String lastName;
    private final String fullName;
    private final String gender;
    private final String birthDate;

    /**
     * Copies each builder field once, so a built user does not follow later with-calls on the same
     * builder.
     */
    private AuthUser(Builder builder) {
        userId = builder.userId;
        socialId = builder.socialId;
        nickName = builder.nickName;
        firstName = builder.firstName;
        lastName = builder.lastName;
        fullName = builder.fullName;
        gender = builder.gender;
        birthDate = builder.birthDate;
    }

    @NonNull
    public static Builder builder(@NonNull String userId, @NonNull String socialId) {
        return new Builder(userId, socialId);
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @NonNull
    @Override
    public String getNickName() {
        return nickName;
    }

    @NonNull
    @Override
    public String getFirstName() {
        return firstName;
    }

    @NonNull
    @Override
    public String getLastName() {
        return lastName;
    }

    @NonNull
    @Override
    public String getFullName() {
        return fullName;
    }

    @NonNull
    @Override
    public String getGender() {
        return gender;
    }

    @NonNull
    @Override
    public String getBirthDate() {
        return birthDate;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the ids and the nickname; the real names, gender and birth date stay out of
        // logs.
        return "AuthUser{userId='" + userId + "', socialId='" + socialId + "', nickName='" + nickName + "'}";
    }

    public static final class Builder {
        private final String userId;
        private final String socialId;
        private String nickName = "";
        private String firstName = "";
        private String lastName = "";
        /**
         * fullName is set on its own and is not built from firstName and lastName; left unset, it
         * stays empty even when both names are given.
         */
        private String fullName = "";
        /**
         * Defaults to "unknown", one of the three values MRGSUser documents; withGender stores its
         * argument as given.
         */
        private String gender = "unknown";
        /**
         * Empty means the birth date is unknown; otherwise MRGSUser documents "dd.MM.yyyy", and
         * withBirthDate stores its argument as given without parsing it.
         */
        private String birthDate = "";

        private Builder(String userId, String socialId) {
            this.userId = userId;
            this.socialId = socialId;
        }

        @NonNull
        public Builder withNickName(@NonNull String value) {
            nickName = value;
            return this;
        }

        @NonNull
        public Builder withFirstName(@NonNull String value) {
            firstName = value;
            return this;
        }

        @NonNull
        public Builder withLastName(@NonNull String value) {
            lastName = value;
            return this;
        }

        @NonNull
        public Builder withFullName(@NonNull String value) {
            fullName = value;
            return this;
        }

        @NonNull
        public Builder withGender(@NonNull String value) {
            gender = value;
            return this;
        }

        @NonNull
        public Builder withBirthDate(@NonNull String value) {
            birthDate = value;
            return this;
        }

        /**
         * Can be called more than once; each call returns a separate user holding the builder's
         * values at that time.
         */
        @NonNull
        public MRGSUser build() {
            return new AuthUser(this);
        }
    }
}
