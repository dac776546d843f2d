/*
 * Checks that XMediator.setUserIdFix passes one user id to IronSource, as both its user id and its
 * dynamic user id, and to the AppLovin SDK settings. It also checks that showAppLovinSDKDebugger
 * starts an activity with the com.applovin.mediation.SHOW_DEBUGGER action.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMediatorTest {

    @Test
    public void userIdGoesToBothNetworksAndTheDebuggerOpens() {
        // The activity is set up before the XMediator calls and is the context the AppLovin
        // instance is read from.
        HustleCastleActivity activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();

        XMediator.setUserIdFix("player-42");
        assertEquals("player-42", IronSource.getUserId());
        assertEquals("player-42", IronSource.getDynamicUserId());
        assertEquals("player-42", AppLovinSdk.getInstance(activity).getSettings().getUserIdentifier());

        XMediator.showAppLovinSDKDebugger();
        assertEquals("com.applovin.mediation.SHOW_DEBUGGER",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
