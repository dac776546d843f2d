/*
 * Log category for initialization code; each read builds a new INIT Category.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.initialization get() = Category("INIT")
