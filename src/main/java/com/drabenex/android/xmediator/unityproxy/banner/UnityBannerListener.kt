/*
 * Callbacks through which a banner reports to Unity, all in DTO form: the load outcome with
 * extras, prebidding results, impressions, and the show, click and dismiss events.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * Implemented on the Unity side (bound by this name).
 */
interface UnityBannerListener {
    fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any?>)

    /**
     * result is nullable, so a load failure may arrive without a waterfall.
     */
    fun onFailedToLoad(loadError: LoadErrorDto, result: LoadResultDto?)

    fun onPrebiddingFinished(results: Array<PrebidResultDto>)

    fun onImpression(impressionData: ImpressionDataDto)

    /**
     * Of the ad listeners here, only the banner one has this network-impression callback, which
     * passes instances and extras.
     */
    fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any?>)

    fun onFailedToShow(showError: ShowErrorDto)

    fun onShowed()

    fun onClicked()

    fun onDismissed()
}
