package games.my.mrgs.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A module that also hears when the app's first activity starts (onAppStart, once) and each time
 * the app comes to the foreground (onStart).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class MRGSLifecycleModule implements MRGSModule {

    public abstract void onAppStart(@NonNull Activity activity);

    public abstract void onStart(@NonNull Activity activity);
}
