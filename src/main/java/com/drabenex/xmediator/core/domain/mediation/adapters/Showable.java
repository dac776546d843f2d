package com.drabenex.xmediator.core.domain.mediation.adapters;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an Ad that can be shown.
 */
public interface Showable {

    /**
     * Checks if the ad is ready to be shown.
     */
    boolean isReady();

    /**
     * The show listener set on this showable.
     */
    AdapterShowListener getShowListener();

    /**
     * Sets a show listener to get the show callbacks.
     */
    void setShowListener(AdapterShowListener newValue);

    /**
     * Shows the ad
     */
    void show(@NotNull Activity activity);

}
