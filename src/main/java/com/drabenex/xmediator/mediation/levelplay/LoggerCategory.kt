/*
 * Log categories for LevelPlay; levelPlay builds a new Category on each access.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.levelPlay: Category
    get() = Category("NW-LEVELPLAY")

val debugCategory: Category = Category("NW-LEVELPLAY-DEBUG")
