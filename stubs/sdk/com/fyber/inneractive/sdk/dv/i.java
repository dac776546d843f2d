// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// a DV response: the Google ad markup to load.
package com.fyber.inneractive.sdk.dv;

public class i {

    public final String a;

    public i(String markup) {
        a = markup;
    }
}
