package games.my.mrgs.internal.utils;

import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSThreadUtil;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void invokeInBackground(Runnable runnable) {
        MRGSThreadUtil.invokeInBackground(runnable);
    }

    /**
     * Sleeps; an interrupt ends the sleep early and keeps the thread's interrupt flag.
     */
    public static void sleepSafe(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
