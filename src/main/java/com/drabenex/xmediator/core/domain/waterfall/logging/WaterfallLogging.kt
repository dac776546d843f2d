/*
 * Adds a waterfallLog category to Category's companion, named WATERFALL-LOG.
 */
package com.drabenex.xmediator.core.domain.waterfall.logging

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.waterfallLog get() = Category("WATERFALL-LOG")
