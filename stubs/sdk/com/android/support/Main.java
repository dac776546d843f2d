// Stand-in for outside code com.android.support.Main (not the real library): nothing in the project says
// what it does, so Start only notes that it ran.
package com.android.support;

import android.content.Context;
import android.util.Log;

public class Main {
    public static void Start(Context context) {
        Log.d("Main", "Start " + context.getClass().getName());
    }
}
