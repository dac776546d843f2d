/*
 * Receives the credentials of a successful sign-in, or the error that ended it.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

public interface MRGSLoginCallback {

    void onSuccess(@NonNull MRGSCredentials credentials);

    void onError(@NonNull MRGSError error);
}
