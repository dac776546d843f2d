// Stand-in for the AppLovin SDK (not the real SDK): shows a served zone ad over the activity it
// was made with; closing it hides the ad. Without an activity nothing is shown.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.AdScreen;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    private final Context context;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        boolean onScreen = AdScreen.show(activity, "AppLovin interstitial " + ad.getZoneId(), new AdScreen.Events() {
            @Override
            public void clicked() {
                if (clickListener != null) clickListener.adClicked(ad);
            }

            @Override
            public void closed() {
                if (displayListener != null) displayListener.adHidden(ad);
            }
        });
        if (onScreen && displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }
}
