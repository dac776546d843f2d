/*
 * Carries optional cache information for a waterfall, null when not given.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class WaterfallInfo(val cacheInfo: String? = null)
