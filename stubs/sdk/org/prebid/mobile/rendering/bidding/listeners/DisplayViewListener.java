// Stand-in for the Prebid Mobile SDK (not the real SDK): told of a display view's events.
package org.prebid.mobile.rendering.bidding.listeners;

import org.prebid.mobile.api.exceptions.AdException;

public interface DisplayViewListener {

    void onAdLoaded();

    void onAdFailed(AdException exception);

    void onAdClicked();

    void onAdDisplayed();

    void onAdClosed();
}
