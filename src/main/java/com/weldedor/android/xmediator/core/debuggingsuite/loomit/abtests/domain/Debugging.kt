/*
 * Forced A/B groups to apply, with excludeEps false unless set.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

data class Debugging(
    val excludeEps: Boolean = false,
    val targetedABs: List<TargetAB>
)
