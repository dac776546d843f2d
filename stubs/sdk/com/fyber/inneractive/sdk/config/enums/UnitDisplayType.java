// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// how a unit displays.
package com.fyber.inneractive.sdk.config.enums;

public enum UnitDisplayType {
    MRECT
}
