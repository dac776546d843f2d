/*
 * Callbacks for fullscreen ad placements, each given the placementId. Implementers must handle
 * dismissal, show failure with its ShowError, and showing, while the load, impression and click
 * callbacks default to doing nothing.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

interface FullscreenListener {
    fun onDismissed(placementId: String)

    fun onFailedToShow(placementId: String, showError: ShowError)

    fun onShowed(placementId: String)

    fun onLoaded(placementId: String, loadResult: LoadResult) {
    }

    fun onImpression(placementId: String, impressionData: ImpressionData) {
    }

    fun onClicked(placementId: String) {
    }
}
