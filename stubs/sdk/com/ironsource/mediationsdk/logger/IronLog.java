// Stand-in for the ironSource SDK (not the real SDK): the SDK's logger, writing to logcat.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    INTERNAL;

    public void verbose(String message) {
        Log.v("IronSource", name() + " " + message);
    }
}
