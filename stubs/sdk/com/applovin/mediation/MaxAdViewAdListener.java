// Stand-in for the AppLovin MAX SDK (not the real SDK): events of a MAX banner view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
