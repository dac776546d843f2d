// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// ad content: its request (a), response content (b) and unit config (d).
package com.fyber.inneractive.sdk.flow;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;

public abstract class x {

    public InneractiveAdRequest a;
    public Object b;
    public Object d;
}
