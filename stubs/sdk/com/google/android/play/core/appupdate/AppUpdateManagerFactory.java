// Stand-in for the Play in-app update library (not the real library): the Play Store cannot be reached
// here, so the store's version of this app is held by this class (the installed version unless a test
// sets another).
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    /** Version code the store offers; null means the installed version. Set only by tests. */
    public static Integer storeVersionCode;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
