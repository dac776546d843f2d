package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * An ad shown as a view inside the app's layout. networkImpressionAware: the network reports its
 * own impressions through showListener.onNetworkImpression.
 */
interface Embeddable {
    var view: View?
    var networkImpressionAware: Boolean
    var showListener: AdapterShowListener?
}
