package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

/**
 * One A/B test row with its groups and the forced one, if any.
 */
data class ABTestUI(val id: Int, val name: String, val groups: List<String>, val forcedGroup: String?)
