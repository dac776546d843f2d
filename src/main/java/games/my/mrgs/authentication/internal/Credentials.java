/*
 * Mutable result of a sign-in. The social id is fixed at construction, while the user and the
 * access token start as null and are filled in later through setters, so a reader may find either
 * one missing.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSUser;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Credentials implements MRGSCredentials {

    private final String socialId;
    @Nullable
    private MRGSUser user;
    @Nullable
    private MRGSAccessToken accessToken;

    public Credentials(@NonNull String socialId) {
        this.socialId = socialId;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @Nullable
    @Override
    public MRGSUser getUser() {
        return user;
    }

    /**
     * Passing null clears a user set earlier; setAccessToken works the same way for the token.
     */
    public void setUser(@Nullable MRGSUser user) {
        this.user = user;
    }

    @Nullable
    @Override
    public MRGSAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(@Nullable MRGSAccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
