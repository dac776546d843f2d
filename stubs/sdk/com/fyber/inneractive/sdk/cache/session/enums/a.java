// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// session event kinds.
package com.fyber.inneractive.sdk.cache.session.enums;

public enum a {
    IMPRESSION,
    CLICK
}
