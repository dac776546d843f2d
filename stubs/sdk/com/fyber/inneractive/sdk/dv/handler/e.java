// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// reports a failed DV step for a spot (through IAlog; no DT Exchange server here).
package com.fyber.inneractive.sdk.dv.handler;

import com.fyber.inneractive.sdk.dv.i;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.util.IAlog;

public final class e {

    private e() {
    }

    public static void a(String spotId, com.fyber.inneractive.sdk.dv.enums.a step, InneractiveAdRequest request, i content, String message) {
        IAlog.f("DV %s failed for spot %s: %s", step, spotId, message);
    }
}
