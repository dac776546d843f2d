// Stand-in for the Prebid Mobile SDK (not the real SDK): holds the application context the SDK
// works in.
package org.prebid.mobile.rendering.sdk;

import android.content.Context;

public class ManagersResolver {

    private static final ManagersResolver INSTANCE = new ManagersResolver();

    private Context context;

    public static ManagersResolver getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context) {
        this.context = context.getApplicationContext();
    }
}
