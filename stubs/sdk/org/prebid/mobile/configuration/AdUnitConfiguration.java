// Stand-in for the Prebid Mobile SDK (not the real SDK): the configuration of one ad unit.
package org.prebid.mobile.configuration;

import org.prebid.mobile.api.data.AdFormat;

import java.util.EnumSet;

public class AdUnitConfiguration {

    private final EnumSet<AdFormat> adFormats = EnumSet.noneOf(AdFormat.class);
    private boolean rewarded;

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void addAdFormat(AdFormat format) {
        adFormats.add(format);
    }

    @Override
    public String toString() {
        return "AdUnitConfiguration{formats=" + adFormats + ", rewarded=" + rewarded + "}";
    }
}
