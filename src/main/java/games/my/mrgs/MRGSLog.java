package games.my.mrgs;

import android.util.Log;

/**
 * MRGS log: every line goes to logcat under the "MRGService" tag.
 */
public final class MRGSLog {

    private static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    /**
     * Verbose line that may carry private data (tokens, emails); logged at verbose level only.
     */
    public static void vp(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    /**
     * Logs the name of the method that called it, e.g. "MRGSUsersImpl.createUserEntry".
     */
    public static void function() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 3) {
            StackTraceElement caller = stack[3];
            String className = caller.getClassName();
            Log.v(TAG, className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName());
        }
    }
}
