package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * Pauses the banner while its view is hidden and resumes it when shown again.
 */
class BannerLifecycleHandler {

    suspend fun bind(banner: Banner) {
        val viewable = banner.getViewable() ?: return
        viewable.getBeingShownFlow().collect { visibility ->
            when (visibility) {
                ViewVisibility.Shown -> banner.resume()
                ViewVisibility.Hidden -> banner.pause()
            }
        }
    }
}
