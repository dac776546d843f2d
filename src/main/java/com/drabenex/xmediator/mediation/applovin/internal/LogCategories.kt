/*
 * Holds the log tags this adapter writes under. The extension below exposes the preloaded tag as
 * Category.preloadedAdCategory.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

internal object LogCategories {
    val applovinCategory = Category("NW-APPLOVIN")
    val maxCategory = Category("NW-MAX")
    val maxDebugCategory = Category("NW-MAX-DEBUG")
    val maxPobCategory = Category("NW-MAX-POB")
    val maxWCategory = Category("NW-MAX-W")
    val maxPreloadedCategory = Category("NW-MAX-PRELOADED")
}

/**
 * Tag of the preloaded-ad registry logs.
 */
internal val Category.Companion.preloadedAdCategory: Category
    get() = LogCategories.maxPreloadedCategory
