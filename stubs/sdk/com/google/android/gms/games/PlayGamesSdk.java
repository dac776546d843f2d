// Stand-in for Play Games Services v2 (not the real SDK): initialisation only marks the SDK ready.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
