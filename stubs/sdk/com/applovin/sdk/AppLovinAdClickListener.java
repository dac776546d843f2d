// Stand-in for the AppLovin SDK (not the real SDK): told of clicks on a shown ad.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
