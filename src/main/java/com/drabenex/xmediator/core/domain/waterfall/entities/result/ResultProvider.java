/*
 * Exposes one non-null LoadResult2 through getResult; LoadableResult builds on it.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result;

import org.jetbrains.annotations.NotNull;

public interface ResultProvider {

    @NotNull
    LoadResult2 getResult();
}
