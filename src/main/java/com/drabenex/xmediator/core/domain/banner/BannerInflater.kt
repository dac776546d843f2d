/*
 * Builds a FrameLayout sized from the banner size, converting dp to pixels with the screen
 * density, and swaps each ad view into it. It publishes whether the layout is attached and shown
 * through a StateFlow that the show controller hands out, and attach, detach and global-layout
 * callbacks keep that flow current. destroy() empties and drops the container; after that
 * viewable() returns null and getView() returns null.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The banner's container view, sized to the banner size; each filled ad's view replaces the one
 * before. After destroy() there is no view.
 */
class BannerInflater(context: Context, size: Banner.Size) : BannerView {

    private var container: FrameLayout? = null
    private val beingShown = MutableStateFlow(ViewVisibility.Hidden)
    private val showController = object : BannerShowController {
        override fun getBeingShownFlow(): StateFlow<ViewVisibility> = beingShown

        // Throws "Banner destroyed" once destroy() has cleared the container, so trackers must be
        // created before destroy().
        override fun createBanner(threshold: Threshold) = TrackedBanner(container ?: error("Banner destroyed"), threshold)
    }

    init {
        val density = context.resources.displayMetrics.density
        val layout = FrameLayout(context)
        // Converts dp to pixels: a 320x50 size at density 2.0 gives a 640x100 layout, and toInt
        // drops any fraction.
        layout.layoutParams = ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
        // A single listener instance is kept so that the very same object can be removed again on
        // detach.
        val update = ViewTreeObserver.OnGlobalLayoutListener { updateShown(layout) }
        layout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.viewTreeObserver.addOnGlobalLayoutListener(update)
                updateShown(layout)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnGlobalLayoutListener(update)
                beingShown.value = ViewVisibility.Hidden
            }
        })
        container = layout
    }

    private fun updateShown(view: View) {
        beingShown.value = if (view.isAttachedToWindow && view.isShown) ViewVisibility.Shown else ViewVisibility.Hidden
    }

    override fun attachTo(view: View) {
        val layout = container ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        layout.removeAllViews()
        layout.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        ))
        // Re-checks visibility right after the swap, so the flow matches the new layout without
        // waiting for a layout pass.
        updateShown(layout)
    }

    override fun destroy() {
        container?.removeAllViews()
        container = null
        beingShown.value = ViewVisibility.Hidden
    }

    override fun getView(): ViewGroup? = container

    override fun getState(): BannerState = BannerState.DEFAULT

    override fun viewable(): BannerShowController? = if (container != null) showController else null
}
