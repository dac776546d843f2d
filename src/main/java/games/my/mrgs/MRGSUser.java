package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * A user of the app as MRGS stores it.
 */
public interface MRGSUser {

    @NonNull
    String getUserId();

    /**
     * Seconds since the epoch of the latest login.
     */
    int getLoginTime();

    /**
     * Seconds since the epoch of the first login on this device.
     */
    int getRegistrationTime();

    @NonNull
    MRGSMap toMap();
}
