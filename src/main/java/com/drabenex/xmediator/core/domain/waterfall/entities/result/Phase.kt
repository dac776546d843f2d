/*
 * Names a phase; data-class equality compares only the name.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class Phase(val name: String)
