/*
 * Extends ResultProvider with a main and an alternate Loadable, and with a way to attach a
 * Loadable together with its LoadResult2.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import org.jetbrains.annotations.NotNull;

public interface LoadableResult extends ResultProvider {

    @NotNull Loadable getAlternateLoadable();

    @NotNull Loadable getLoadable();

    void attachLoadable(@NotNull Loadable loadable, @NotNull LoadResult2 result);
}
