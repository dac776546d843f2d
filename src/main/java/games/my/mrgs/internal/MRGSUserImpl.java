/*
 * Immutable snapshot of one user record read from an MRGSMap holding the keys userId, loginTime
 * and registerTime. toMap writes the same three keys back, so a map passed through from and then
 * toMap keeps its values.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUser;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSUserImpl implements MRGSUser {

    @NonNull
    private final String userId;
    private final int loginTime;
    private final int registrationTime;

    @VisibleForTesting
    MRGSUserImpl(@NonNull MRGSMap map) {
        // userId has no default, while loginTime and registerTime fall back to 0 when the map
        // lacks them.
        userId = map.get("userId");
        loginTime = map.get("loginTime", 0);
        registrationTime = map.get("registerTime", 0);
    }

    @NonNull
    public static MRGSUser from(@NonNull MRGSMap map) {
        return new MRGSUserImpl(map);
    }

    @Override
    @NonNull
    public String getUserId() {
        return userId;
    }

    @Override
    public int getLoginTime() {
        return loginTime;
    }

    @Override
    public int getRegistrationTime() {
        return registrationTime;
    }

    @Override
    @NonNull
    public MRGSMap toMap() {
        MRGSMap map = new MRGSMap();
        map.addObject("userId", userId);
        map.addObject("loginTime", loginTime);
        // The key is registerTime, not registrationTime, which matches the key the constructor
        // reads and the one MRGSUsersImpl writes.
        map.addObject("registerTime", registrationTime);
        return map;
    }

    @Override
    @NonNull
    public String toString() {
        return "MRGSUser{" +
                "userId='" + userId + '\'' +
                ", loginTime=" + loginTime +
                ", registrationTime=" + registrationTime +
                '}';
    }
}
