/*
 * A placeholder adapter that loads and destroys nothing, always reports ready, and fails every
 * show with the empty-cache error through the show listener.
 */
package com.drabenex.xmediator.core.domain.adrepository

import android.app.Activity
import com.drabenex.xmediator.core.domain.adrepository.utils.CacheShowErrors
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.rewarded.RewardListener

internal class StubAdapter : Loadable, Showable, Rewardable {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override var rewardListener: RewardListener? = null

    override fun load() {
        // stub
    }

    /**
     * If no show listener is set, the failure is dropped without any notice.
     */
    override fun show(activity: Activity) {
        showListener?.onFailedToShow(CacheShowErrors.adapterCacheEmpty)
    }

    override fun destroy() {
        // stub
    }

    /**
     * This reports ready even though nothing is loaded, so a readiness check does not block show.
     * Show then reports the empty-cache failure.
     */
    override fun isReady(): Boolean = true
}
