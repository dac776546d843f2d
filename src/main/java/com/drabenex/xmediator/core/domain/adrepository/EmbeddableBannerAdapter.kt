/*
 * Placeholder banner adapter with no content. Reading view logs a warning and returns null, and
 * writes to it are dropped. load only logs a warning, and destroy does nothing. The listeners and
 * the impression flag are plain stored fields with no behaviour attached.
 */
package com.drabenex.xmediator.core.domain.adrepository

import android.view.View
import com.drabenex.xmediator.core.domain.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class EmbeddableBannerAdapter : BannerAdapter {

    override var view: View?
        get() {
            XMediatorLogger.warning(Category.adRepository) { setWarningMessage }
            return null
        }
        set(value) {}

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Defaults to false and can be overwritten.
     */
    override var networkImpressionAware: Boolean = false

    override fun load() {
        XMediatorLogger.warning(Category.adRepository) { loadWarningMessage }
    }

    override fun destroy() {
    }

    private companion object {
        val setWarningMessage = "try to set AdPromiseEmbeddable"
        val loadWarningMessage = "try to load AdPromiseEmbeddable"
    }
}
