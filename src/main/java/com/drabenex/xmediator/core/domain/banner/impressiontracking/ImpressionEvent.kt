package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo

/**
 * A counted banner impression: the id it was tracked under and, when the network reported it,
 * the network's impression info.
 */
class ImpressionEvent(val impressionId: String, val impressionInfo: AdapterImpressionInfo?)
