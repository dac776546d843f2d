// Stand-in for the AppLovin SDK (not the real SDK): told of a shown ad appearing and going away.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
