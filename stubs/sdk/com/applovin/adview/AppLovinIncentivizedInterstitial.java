// Stand-in for the AppLovin SDK (not the real SDK): a rewarded video of a zone. preload serves an
// ad on the main thread (a blank zone fails); show plays it over the activity, and closing it ends
// the video fully watched, verifies the reward and hides the ad. An ad shows once.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.AdScreen;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private AppLovinAd ad;

    public AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        AdScreen.serveZone(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        boolean onScreen = AdScreen.show(activity, "AppLovin rewarded " + zoneId, new AdScreen.Events() {
            @Override
            public void clicked() {
                clickListener.adClicked(shown);
            }

            @Override
            public void closed() {
                playbackListener.videoPlaybackEnded(shown, 100.0, true);
                rewardListener.userRewardVerified(shown, Collections.singletonMap("zone_id", zoneId));
                displayListener.adHidden(shown);
            }
        });
        if (onScreen) {
            ad = null;
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
        }
    }
}
