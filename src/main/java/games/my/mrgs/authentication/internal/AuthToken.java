/*
 * Immutable access token whose fields are copied once from a Builder. builder takes the social id,
 * the with-methods set the other fields and can be chained, and build makes the token. Fields left
 * unset keep the builder defaults: empty token and secret, and an expiration of 0.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAccessToken;

/**
 * Immutable access token, made through {@link #builder}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthToken implements MRGSAccessToken {

    private final String socialId;
    private final String accessToken;
    private final String tokenSecret;
    private final long expirationDate;

    /**
     * Reads the builder's fields once at construction, so later changes to the builder don't reach
     * a token already built.
     */
    private AuthToken(Builder builder) {
        socialId = builder.socialId;
        accessToken = builder.accessToken;
        tokenSecret = builder.tokenSecret;
        expirationDate = builder.expirationDate;
    }

    @NonNull
    public static Builder builder(@NonNull String socialId) {
        return new Builder(socialId);
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @NonNull
    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    @Override
    public String getTokenSecret() {
        return tokenSecret;
    }

    @Override
    public long getExpirationDate() {
        return expirationDate;
    }

    public static final class Builder {
        private final String socialId;
        private String accessToken = "";
        private String tokenSecret = "";
        private long expirationDate;

        private Builder(String socialId) {
            this.socialId = socialId;
        }

        @NonNull
        public Builder withAccessToken(@NonNull String value) {
            accessToken = value;
            return this;
        }

        @NonNull
        public Builder withTokenSecret(@NonNull String value) {
            tokenSecret = value;
            return this;
        }

        @NonNull
        public Builder withExpirationDate(long value) {
            expirationDate = value;
            return this;
        }

        /**
         * Each call makes a new token, so one builder can produce several tokens, each holding the
         * values set at that moment.
         */
        @NonNull
        public MRGSAccessToken build() {
            return new AuthToken(this);
        }
    }
}
