/*
 * Backs a list of event rows with an in-memory copy of ViewerEventUI items and binds each row
 * through ViewerEventView. Every bind passes the tick subscription so the row can refresh its time
 * label, and clicks report that row's event to the listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

internal class EventViewerAdapter(
    private val subscribeToTicks: (() -> Unit) -> Job,
    private val onEventClickListener: (ViewerEventUI) -> Unit,
) : BaseAdapter() {
    /**
     * Replaced wholesale by updateData; the adapter never edits single items.
     */
    private val events = ArrayList<ViewerEventUI>()

    private fun onItemClick(
        position: Int,
        view: View,
    ) {
        val event = getItem(position)
        onEventClickListener.invoke(event)
    }

    override fun getCount(): Int = events.count()

    override fun getItem(position: Int): ViewerEventUI = events[position]

    /**
     * The id comes from the data class hash of all fields, so two equal events share an id.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        // Reuses the recycled row when it is a ViewerEventView; otherwise inflates the item
        // layout, whose root must be that view for the cast to succeed.
        val eventView =
            (
                (convertView as? ViewerEventView)
                    ?: LayoutInflater.from(parent.context)
                        .inflate(R.layout.com_weldedor_list_item_ad_event, parent, false) as ViewerEventView
            )
        eventView.showEvent(getItem(position), subscribeToTicks)
        // The listener captures this bind's position, so a reused view reports its current item.
        eventView.setOnClickListener { onItemClick(position, it) }
        return eventView
    }

    /**
     * Copies the given elements, so later changes to the caller's list show only after the next
     * call.
     */
    fun updateData(newEvents: List<ViewerEventUI>) {
        this.events.clear()
        this.events.addAll(newEvents)
        notifyDataSetChanged()
    }
}
