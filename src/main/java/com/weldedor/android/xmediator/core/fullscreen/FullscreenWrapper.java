package com.weldedor.android.xmediator.core.fullscreen;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

public interface FullscreenWrapper<T> {
    T getAd();

    boolean isReady();

    void load();

    /**
     * Only activity is marked non-null. adSpace carries no nullability annotation.
     */
    void show(@NotNull Activity activity, String adSpace);

    void destroy();
}
