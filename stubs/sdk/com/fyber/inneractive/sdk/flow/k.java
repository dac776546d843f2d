// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// the flow waiting for content to load; f() = loaded.
package com.fyber.inneractive.sdk.flow;

public interface k {

    void f();
}
