/*
 * Contract for a banner that attaches to an Android View, exposes its ViewGroup and BannerState,
 * can be destroyed, and offers a show controller.
 */
package com.drabenex.xmediator.core.domain.banner;

import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

public interface BannerView {
    void attachTo(@NotNull View view);

    void destroy();

    ViewGroup getView();

    BannerState getState();

    /**
     * Null once the view is destroyed.
     */
    BannerShowController viewable();
}
