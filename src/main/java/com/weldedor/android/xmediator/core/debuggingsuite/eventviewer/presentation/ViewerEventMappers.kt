/*
 * Converts domain results into the event viewer's display models: events become list rows and
 * waterfall instance results become detail rows. Both mappers read the winning BidPrice's load
 * info, where a non-null subNetwork means the fill came through a mediator.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.view.View
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.adapterName
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.mediationAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.networkName
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.successfulResult
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventInstanceUI

/**
 * The event viewer row of an event: its type names the status chip, failures show red, fills and
 * user actions green, the rest grey; the mediation and ad network rows show only when the event's
 * load result names them.
 */
internal fun ViewerEvent.toUI(): ViewerEventUI {
    // Only a filled waterfall has a winner, so a null load result or a missing winner leaves both
    // names null and hides both rows.
    val winner = loadResult?.successfulResult()
    // This is null unless a sub-network was reported, so a direct fill shows no mediation row.
    val mediationName = winner?.mediationAdapter?.adapterName
    // For example, a winner with instance name A and subNetwork B gives mediation A and network B.
    // Without a subNetwork, the mediation row is hidden and the network is A.
    val adNetworkName = winner?.networkName()
    // The when covers every Type, so a new Type will not compile until it gets a case here.
    val (name, chip) = when (type) {
        ViewerEvent.Type.Created -> R.string.com_weldedor_string_event_created to R.drawable.com_weldedor_drawable_chip_neutral
        ViewerEvent.Type.Loading -> R.string.com_weldedor_string_event_loading to R.drawable.com_weldedor_drawable_chip_neutral
        ViewerEvent.Type.Loaded -> R.string.com_weldedor_string_event_loaded to R.drawable.com_weldedor_drawable_chip_success
        ViewerEvent.Type.FailedToLoad -> R.string.com_weldedor_string_event_failed_to_load to R.drawable.com_weldedor_drawable_chip_failure
        ViewerEvent.Type.Showed -> R.string.com_weldedor_string_event_showed to R.drawable.com_weldedor_drawable_chip_success
        ViewerEvent.Type.FailedToShow -> R.string.com_weldedor_string_event_failed_to_show to R.drawable.com_weldedor_drawable_chip_failure
        ViewerEvent.Type.Impression -> R.string.com_weldedor_string_event_impression to R.drawable.com_weldedor_drawable_chip_success
        ViewerEvent.Type.Clicked -> R.string.com_weldedor_string_event_clicked to R.drawable.com_weldedor_drawable_chip_success
        ViewerEvent.Type.Dismissed -> R.string.com_weldedor_string_event_dismissed to R.drawable.com_weldedor_drawable_chip_neutral
        ViewerEvent.Type.Destroyed -> R.string.com_weldedor_string_event_destroyed to R.drawable.com_weldedor_drawable_chip_neutral
    }
    // When mediationName is absent it goes in as empty text and GONE hides its row, while
    // adNetworkName is passed through as null.
    return ViewerEventUI(
        uuid = uuid,
        lifecycleId = lifecycleId,
        placementId = placementId,
        placementIdMaxLines = 1,
        timestamp = timestamp,
        drawableResId = R.drawable.com_weldedor_drawable_ad_event,
        nameResourceId = name,
        mediationName = mediationName.orEmpty(),
        mediationNameVisibility = if (mediationName == null) View.GONE else View.VISIBLE,
        adNetworkName = adNetworkName,
        adNetworkNameVisibility = if (adNetworkName == null) View.GONE else View.VISIBLE,
        style = R.style.com_weldedor_style_status_chip,
        chipBackground = chip,
    )
}

/**
 * The detail row of one waterfall instance: the instance, the sub-network that filled through it,
 * its eCPM and whether it loaded, failed (with the error) or was not tried.
 */
internal fun BidDetails.toInstanceUI(): ViewerEventInstanceUI {
    // The status text is fixed English rather than a string resource, and a failure shows its
    // error message after the prefix.
    val (status, color) = when (this) {
        is BidDetails.BidPrice -> "Loaded" to R.color.com_weldedor_color_success
        is BidDetails.FailedInstanceResult -> "Failed: ${error.message}" to R.color.com_weldedor_color_failure
        is BidDetails.Unresolved -> "Not tried" to R.color.com_weldedor_color_neutral
    }
    // Only a BidPrice has load info, so other results show an empty network name. The eCPM uses
    // the bid's own value, then the instance resolution's ecpm, then a dash, so a failed instance
    // with no ecpm shows "-".
    return ViewerEventInstanceUI(
        mediationName = instanceResolution.name,
        adNetworkName = (this as? BidDetails.BidPrice)?.loadInfo?.subNetwork.orEmpty(),
        imageName = instanceResolution.name,
        ecpm = ((this as? BidDetails.BidPrice)?.ecpm ?: instanceResolution.ecpm)?.toString() ?: "-",
        statusText = status,
        statusColor = color,
    )
}
