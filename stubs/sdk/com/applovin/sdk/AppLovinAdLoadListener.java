// Stand-in for the AppLovin SDK (not the real SDK): told of loads of a zone ad.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
