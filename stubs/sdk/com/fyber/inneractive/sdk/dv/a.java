// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// content served through a DV (Google) ad.
package com.fyber.inneractive.sdk.dv;

import com.fyber.inneractive.sdk.flow.x;

public abstract class a extends x {
}
