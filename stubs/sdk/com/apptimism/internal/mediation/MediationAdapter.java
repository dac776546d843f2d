// Stand-in for the Apptimism SDK (not the real SDK): the SDK's side of a mediation adapter.
// initialize starts it with the app's sdk key and then turns on impression listening through the
// activator; privacy flags, revenue events and logs go to logcat (there is no Apptimism server here).
// Tests only: errorCode (non-zero) makes initialize and every later ad load fail with that code.
package com.apptimism.internal.mediation;

import android.content.Context;
import android.util.Log;

import com.apptimism.ads.AptError;

import java.util.Map;

public final class MediationAdapter {

    private static final String TAG = "Apptimism";

    /** Set by tests only: a non-zero code makes initialize and every later ad load fail with that code. */
    public static volatile int errorCode;

    private Runnable impressionListeningActivator;
    private volatile boolean initialized;
    private boolean debug;

    private MediationAdapter() {
    }

    public static MediationAdapter newAdapter() {
        return new MediationAdapter();
    }

    public void setImpressionListeningActivator(Runnable activator) {
        impressionListeningActivator = activator;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(Context context, String sdkKey) throws AptError {
        if (sdkKey == null || sdkKey.isEmpty()) {
            throw new IllegalArgumentException("sdkKey is empty");
        }
        if (errorCode != 0) {
            throw new AptError(errorCode, "Apptimism SDK could not start with sdk key " + sdkKey);
        }
        initialized = true;
        Log.i(TAG, "initialized for " + context.getPackageName() + " with sdk key " + sdkKey);
        if (impressionListeningActivator != null) {
            impressionListeningActivator.run();
        }
    }

    public String getVersion() {
        return "stand-in";
    }

    public void enableDebug(boolean isDebug) {
        debug = isDebug;
    }

    public void setConsent(boolean consent) {
        Log.i(TAG, "consent " + consent);
    }

    public void setDoNotSell(boolean doNotSell) {
        Log.i(TAG, "do not sell " + doNotSell);
    }

    public void setAgeRestrictedUser(boolean ageRestricted) {
        Log.i(TAG, "age restricted user " + ageRestricted);
    }

    public void trackRevenue(String event, double revenue, Map<String, Object> parameters) {
        Log.i(TAG, "trackRevenue " + event + " " + revenue + " " + parameters);
    }

    public void log(String message, Throwable error) {
        Log.println(debug ? Log.DEBUG : Log.VERBOSE, TAG, error == null ? message : message + "\n" + Log.getStackTraceString(error));
    }
}
