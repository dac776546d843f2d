/*
 * Exposes the IronSource adapter's log category as an extension on Category.
 */
package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.ironSource
    get() = logCategory

private val logCategory = Category("NW-IRONSOURCE")
