/*
 * Receives a user's avatar bitmap together with that user, or an error when loading fails.
 */
package games.my.mrgs.authentication;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

public interface MRGSAvatarCallback {

    void onSuccess(@NonNull MRGSUser user, @NonNull Bitmap avatar);

    void onError(@NonNull MRGSError error);
}
