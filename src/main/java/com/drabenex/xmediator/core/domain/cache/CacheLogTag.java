/*
 * Holds one logging tag string, built once when the class loads by passing "INSTANCE-CACHE" to
 * Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.cache;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class CacheLogTag {

    @NotNull
    public static final String tag = Category.constructor_impl("INSTANCE-CACHE");
}
