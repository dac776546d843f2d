/*
 * Holds the adapter-loader log tag and a helper that queues a function to run on Android's main
 * thread.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import android.os.Handler;
import android.os.Looper;

import com.drabenex.xmediator.core.utils.logging.Category;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class MainThread {

    @NotNull
    public static final String adapterLoaderTag = Category.constructor_impl("ADAPTER-LOADER");

    public static final void runFunction(Function0 function) {
        function.invoke();
    }

    public static final void runOnMainThread(Function0<Unit> function) {
        // post only enqueues the function, so it runs after this call returns, even when the
        // caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> runFunction(function));
    }
}
