// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// the SDK's logger, writing to logcat (tag "IA").
package com.fyber.inneractive.sdk.util;

import android.util.Log;

public final class IAlog {

    private IAlog() {
    }

    public static void f(String format, Object... args) {
        Log.i("IA", String.format(format, args));
    }

    public static String a(Object object) {
        return object.getClass().getSimpleName() + ": ";
    }
}
