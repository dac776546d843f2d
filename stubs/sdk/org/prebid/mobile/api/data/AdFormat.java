// Stand-in for the Prebid Mobile SDK (not the real SDK): ad formats of an ad unit.
package org.prebid.mobile.api.data;

public enum AdFormat {
    BANNER
}
