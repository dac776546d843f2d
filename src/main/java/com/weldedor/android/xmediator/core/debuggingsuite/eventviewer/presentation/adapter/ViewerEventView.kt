/*
 * Draws one event row with its placement, time, icon, status chip, mediation and network names. On
 * each bind, the adapter calls showEvent and passes a function that runs a callback on every tick
 * and returns its Job. The view keeps that Job and cancels it on rebind, detach or recycle.
 * formatTimestamp turns the event's age into a seconds, minutes or hours phrase from plural
 * resources, or into a full date once the event is a day old.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.core.Clock
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job

internal class ViewerEventView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0,
    ) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
        // Reads the holder stored in tag during init, so putting anything else in tag makes this
        // cast throw.
        private val viewHolder: ViewerEventViewHolder
            get() = tag as ViewerEventViewHolder
        private var tickSubscription: Job? = null

        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
        private val clock: Clock = XMediatorDependencies.clock.value

        init {
            gravity = Gravity.CENTER_VERTICAL
            orientation = HORIZONTAL
            // Inflates the row layout into this view itself. The holder is built afterwards so
            // that its lookups find the inflated children.
            View.inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event, this)
            setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white)
            tag = ViewerEventViewHolder(this)
        }

        @SuppressLint("SetTextI18n")
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            tickSubscription?.cancel()
        }

        fun onViewRecycled() {
            tickSubscription?.cancel()
        }

        @SuppressLint("SetTextI18n")
        fun showEvent(
            item: ViewerEventUI,
            subscribeToTicks: (() -> Unit) -> Job,
        ) {
            viewHolder.placementId.text = item.placementId
            viewHolder.placementId.maxLines = item.placementIdMaxLines
            viewHolder.date.text = formatTimestamp(item.timestamp, context)
            viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, item.drawableResId))
            viewHolder.statusChip.text = context.getString(item.nameResourceId)
            // Stops the refresher left by the previous item on this reused view, so the label
            // never reverts to the old timestamp.
            tickSubscription?.cancel()
            tickSubscription =
                subscribeToTicks {
                    viewHolder.date.text = formatTimestamp(item.timestamp, context)
                }
            viewHolder.mediationName.text = item.mediationName
            viewHolder.mediationName.visibility = item.mediationNameVisibility
            viewHolder.adNetworkName.text = item.adNetworkName
            viewHolder.adNetworkName.visibility = item.adNetworkNameVisibility
            TextViewCompat.setTextAppearance(viewHolder.statusChip, item.style)
            viewHolder.statusChip.background = ContextCompat.getDrawable(context, item.chipBackground)
        }

        @SuppressLint("SimpleDateFormat")
        internal fun formatTimestamp(
            timestamp: Long,
            context: Context,
        ): String {
            val now: Long = System.currentTimeMillis()
            val ago = now - timestamp
            val resources = context.resources

            // Branches are tried in order, so each range effectively starts where the previous one
            // ends. Ages up to 10,000 ms, including negative ones for future timestamps, read as a
            // few seconds ago. After that come seconds below 60,000, minutes below 3,600,000 and
            // hours below 86,400,000, and a full date after that.
            return when (ago) {
                in Long.MIN_VALUE..10_000L -> context.getString(R.string.com_weldedor_string_time_few_seconds_ago)

                in 10L until 60_000L -> {
                    // Truncates, so 10,001 ms gives 10 and 59,999 gives 59.
                    val seconds = (ago / 1_000).toInt() // standard : 1_000 millis in 1 second
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_time_plural_seconds_ago,
                        seconds,
                        seconds,
                    )
                }

                in 60L until 3_600_000L -> {
                    // For example, 90,000 ms gives 1 minute.
                    val minutes = (ago / 1_000 / 60).toInt() // standard : 60 seconds in 1 minute
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_time_plural_minutes_ago,
                        minutes,
                        minutes,
                    )
                }

                in 3_600L until 86_400_000L -> {
                    // For example, 7,200,000 ms gives 2 hours.
                    val hours = (ago / 1_000 / 60 / 60).toInt() // standard : 60 minutes in 1 hour
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_time_plural_hours_ago,
                        hours,
                        hours,
                    )
                }

                else -> {
                    dateFormat.format(timestamp)
                }
            }
        }

        // Looks up the child views once per row, so rebinding a reused view skips repeated
        // lookups.
        class ViewerEventViewHolder(val root: ViewerEventView) {
            val placementId = root.findViewById<TextView>(R.id.placementId)
            val date = root.findViewById<TextView>(R.id.date)
            val image = root.findViewById<ImageView>(R.id.image)
            val statusChip = root.findViewById<TextView>(R.id.statusChip)
            val mediationName = root.findViewById<TextView>(R.id.mediationName)
            val adNetworkName = root.findViewById<TextView>(R.id.adNetwork)
        }
    }
