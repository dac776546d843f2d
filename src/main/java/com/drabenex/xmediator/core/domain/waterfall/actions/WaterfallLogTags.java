/*
 * Holds two log category tags, WATERFALL and WATERFALL-AR, each built once through
 * Category.constructor_impl when the class loads.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class WaterfallLogTags {

    @NotNull
    public static final String waterfallTag = Category.constructor_impl("WATERFALL");

    @NotNull
    public static final String waterfallArTag = Category.constructor_impl("WATERFALL-AR");
}
