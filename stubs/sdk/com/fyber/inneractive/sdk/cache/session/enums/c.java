// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// session unit types.
package com.fyber.inneractive.sdk.cache.session.enums;

public enum c {
    RECTANGLE_DISPLAY,
    BANNER_DISPLAY
}
