// Stand-in for the Prebid Mobile SDK (not the real SDK): told of an interstitial's events.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;

public interface InterstitialControllerListener {

    void onInterstitialReadyForDisplay();

    void onInterstitialFailedToLoad(AdException exception);

    void onInterstitialDisplayed();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
