// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// a spot's unit config.
package com.fyber.inneractive.sdk.config;

public class S {

    public L c;

    public S(L unitConfig) {
        c = unitConfig;
    }
}
