/*
 * Maps the public Banner.Size to the width and height in dp requested from networks: Phone is
 * 320x50, Tablet is 728x90 and Mrec is 300x250. The when covers every size.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * The banner sizes networks are asked for, in dp.
 */
sealed class BannerSize(val width: Int, val height: Int) {
    object Phone : BannerSize(320, 50)
    object Tablet : BannerSize(728, 90)
    object Mrec : BannerSize(300, 250)

    companion object {
        fun from(size: Banner.Size): BannerSize = when (size) {
            Banner.Size.Phone -> Phone
            Banner.Size.Tablet -> Tablet
            Banner.Size.Mrec -> Mrec
        }
    }
}
