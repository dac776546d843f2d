/*
 * Carries one BannerLoader as a single value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class BannerParams(
    val banner: BannerLoader
)
