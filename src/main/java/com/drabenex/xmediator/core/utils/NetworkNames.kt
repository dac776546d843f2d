package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

/**
 * The network of the instance that won the waterfall; null when nothing filled.
 */
fun LoadResult2.getNetworkName(): String? = winningResult?.instanceResolution?.name

val LoadResult2.networkName: String?
    @JvmName("networkNameOf") get() = getNetworkName()
