// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// marks a renderer that draws into a view.
package com.fyber.inneractive.sdk.interfaces;

public interface d {
}
