/*
 * Runs tasks either on a shared cached pool of daemon threads or on Android's main thread, where a
 * call already on that thread runs inline.
 */
package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background and main-thread runners of MRGS.
 */
public final class MRGSThreadUtil {

    /**
     * Daemon threads do not keep the JVM alive, and idle cached threads are reused before new ones
     * start.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MRGS-background");
        thread.setDaemon(true);
        return thread;
    });

    private MRGSThreadUtil() {
    }

    public static void invokeInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
