/*
 * Renders one row of an event instance. At construction it inflates its layout as a horizontal,
 * vertically centered row with a small top and bottom padding. show then fills the image, network
 * label, eCPM text and status chip from a ViewerEventInstanceUI. show looks its views up by id on
 * every call, so it relies on init having inflated the layout first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventInstanceUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal class ViewerEventInstanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Passing this as the root attaches the inflated views as children, which the findViewById
        // lookups in show need.
        inflate(context, R.layout.com_weldedor_layout_viewer_event_instance_view, this)
        setPadding(0, 4.toPx(), 0, 4.toPx())
    }

    fun show(instance: ViewerEventInstanceUI) {
        // The label is mediationName alone when adNetworkName is empty; otherwise it is, for
        // example, "A - B" for mediation "A" and network "B".
        val networkName = buildString {
            append(instance.mediationName)
            if (instance.adNetworkName.isNotEmpty()) {
                append(" - ")
                append(instance.adNetworkName)
            }
        }
        findViewById<RemoteImageView>(R.id.networkImage).setNetworkImageUrlByName(instance.imageName)
        findViewById<TextView>(R.id.networkName).text = networkName
        // ecpm is passed as the format argument of the string resource.
        findViewById<TextView>(R.id.ecpm).text = context.getString(R.string.com_weldedor_string_ecpm, instance.ecpm)
        findViewById<TextView>(R.id.statusChip).text = instance.statusText
        // statusColor is a color resource id, so ContextCompat resolves it to an actual color
        // before it is applied.
        findViewById<TextView>(R.id.statusChip).setTextColor(ContextCompat.getColor(context, instance.statusColor))
    }
}
