/*
 * Holds one shared logging category constant, built once from the label AR-CACHE-STATUS through
 * Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.adrepository;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class AdCacheLog {
    @NotNull
    public static final String CATEGORY = Category.constructor_impl("AR-CACHE-STATUS");
}
