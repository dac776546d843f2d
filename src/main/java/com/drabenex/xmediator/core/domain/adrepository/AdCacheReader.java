/*
 * Lookup contract that returns the CachesState for a placement id; the result carries no @NotNull
 * mark.
 */
package com.drabenex.xmediator.core.domain.adrepository;

import com.drabenex.xmediator.core.domain.adrepository.entities.CachesState;

import org.jetbrains.annotations.NotNull;

public interface AdCacheReader {
    CachesState getCachedAd(@NotNull String placementId);
}
