package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGService;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A test device runs a debuggable build of the app.
     */
    public static boolean isTestDevice() {
        Context context = MRGService.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
