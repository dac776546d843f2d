/*
 * Passes a user ID to the IronSource and AppLovin SDKs and opens AppLovin's mediation debugger,
 * both through AndroidCoreActivity.instance. setUserIdFix prints and swallows any exception, so a
 * failure in one SDK call skips the calls after it.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;

public class XMediator
{
    private static final String TAG = XMediator.class.getCanonicalName();

    public static void setUserIdFix(String userId) {
        try {
            Log.d(TAG, "setUserId " + userId);
            IronSource.setUserId(userId);
			IronSource.setDynamicUserId(userId);
			AppLovinSdk.getInstance(AndroidCoreActivity.instance).getSettings().setUserIdentifier(userId);
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void showAppLovinSDKDebugger() {
        AppLovinSdk.getInstance(AndroidCoreActivity.instance).showMediationDebugger();
    }
}
