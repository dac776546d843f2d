/*
 * Two shared show-failure constants, one adapter-level and one API-level, both built in the static
 * block with the same code and message.
 */
package com.drabenex.xmediator.core.domain.adrepository.utils;

import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;

import org.jetbrains.annotations.NotNull;

public final class CacheShowErrors {
    @NotNull
    public static final AdapterShowError.ShowFailed adapterCacheEmpty;
    @NotNull
    public static final ShowError.ShowFailed cacheEmpty;

    static {
        // One boxed code is shared so both errors report the same number, 100300.
        Integer code = Integer.valueOf(100300);
        adapterCacheEmpty = new AdapterShowError.ShowFailed(code, "CACHE_EMPTY");
        cacheEmpty = new ShowError.ShowFailed(code, "CACHE_EMPTY");
    }
}
