/*
 * Contract for a cache of ad instances: it adds lists of instances, reports cached entries as
 * CacheInfo, looks up or creates a CacheEntry for an InstanceValue, and takes a threshold.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching;

import com.drabenex.xmediator.core.domain.cache.CacheInfo;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface InstanceCache {

    CacheEntry createResult(@NotNull InstanceValue instance);

    @NotNull
    List<CacheInfo> getCachedInstances();

    boolean tryAddInstances(@NotNull ArrayList instances);

    CacheEntry getCachedResult(@NotNull InstanceValue instance);

    /**
     * The threshold is a boxed Float, so null can be passed.
     */
    void setThreshold(Float threshold);
}
