/*
 * Declares how one adapter is loaded within a waterfall: it takes the Loadable, its LoadResult2
 * and a listener, and returns a non-null LoadableLease.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableLease;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultListener;

import org.jetbrains.annotations.NotNull;

public interface WaterfallLoader {
    @NotNull
    LoadableLease load(@NotNull Loadable adapter, @NotNull LoadResult2 loadResult, ResultListener listener);
}
