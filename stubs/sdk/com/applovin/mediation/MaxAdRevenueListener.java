// Stand-in for the AppLovin MAX SDK (not the real SDK): told of each paid impression.
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
