/*
 * Stand-in for the AppsFlyer SDK's consent value (com.appsflyer.AppsFlyerConsent). NOT the real
 * SDK: the three-flag form this tree uses.
 */
package com.appsflyer;

public final class AppsFlyerConsent {

    public final boolean isUserSubjectToGDPR;
    public final boolean hasConsentForDataUsage;
    public final boolean hasConsentForAdsPersonalization;

    public AppsFlyerConsent(boolean isUserSubjectToGDPR, boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        this.isUserSubjectToGDPR = isUserSubjectToGDPR;
        this.hasConsentForDataUsage = hasConsentForDataUsage;
        this.hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
    }
}
