package com.drabenex.xmediator.mediation.prebid_mobile.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One tag for every Prebid Mobile log.
 */
val Category.Companion.prebidMobile: Category
    get() = logCategory

private val logCategory = Category("NW-PREBID-MOBILE")
