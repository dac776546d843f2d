/*
 * Log categories for the waterfall code; each getter builds a new Category, the first taking its
 * tag from WaterfallLogTags.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.waterfallArTag get() = Category(WaterfallLogTags.waterfallArTag)

val Category.Companion.waterfallActions get() = Category("WATERFALL-ACTIONS")

val Category.Companion.waterfallActionsLog get() = Category("WATERFALL-ACTIONS-LOG")

val Category.Companion.waterfallResolver get() = Category("WATERFALL-RESOLVER")
