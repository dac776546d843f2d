// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// dp to pixels on this device.
package com.fyber.inneractive.sdk.util;

import android.content.res.Resources;

public final class o {

    private o() {
    }

    public static int a(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
