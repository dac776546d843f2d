package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * An A/B test of the app's configuration with its groups; forcedGroup is the group chosen on this
 * device through the suite, if any.
 */
data class ABTest(
    val id: Int,
    val name: String,
    val groups: List<String>,
    val defaultGroup: String?,
    val forcedGroup: String? = null,
)
