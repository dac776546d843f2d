// Stand-in for the Prebid Mobile SDK (not the real SDK): initializes the SDK in the caller's
// thread and reports the status to the listener before returning.
package org.prebid.mobile.rendering.sdk;

import android.content.Context;

public class SdkInitializer {

    public enum Status {
        SUCCEEDED, FAILED
    }

    public interface Listener {
        void onInitializationComplete(Status status);
    }

    public static void initSync(Context context, Listener listener) {
        listener.onInitializationComplete(context == null ? Status.FAILED : Status.SUCCEEDED);
    }
}
