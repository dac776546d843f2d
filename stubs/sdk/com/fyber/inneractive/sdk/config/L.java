// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// a unit's display config.
package com.fyber.inneractive.sdk.config;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;

public class L {

    public UnitDisplayType b;

    public L(UnitDisplayType displayType) {
        b = displayType;
    }
}
