// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// the DV step that failed.
package com.fyber.inneractive.sdk.dv.enums;

public enum a {
    Load
}
