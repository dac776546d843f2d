/*
 * Wraps the core banner for a UnityBannerListener. It adds the banner as a content view of an
 * Activity and keeps its placement and visibility in step with layout changes and display cutouts.
 * Each public call is posted through mainThreadExecutor, where it updates the shared position, x,
 * y and hidden fields and rebuilds the view's FrameLayout params. Each core callback is re-posted
 * through backgroundThreadExecutor before it reaches the listener. The view starts GONE and is
 * revealed on load unless hidden, and once destroy has run the destroyed flag makes later UI tasks
 * and layout callbacks return early.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toInstancesDtoArray
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.Banner.Size
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The executors are constructor parameters with defaults, so a caller can supply executors that
 * run tasks some other way, such as inline.
 */
class Banner(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor,
) {

    /**
     * Set true only by hide and cleared by create and every show overload; while true, neither
     * onLoaded nor a layout change makes the view visible or moves it.
     */
    private var hidden: Boolean = false
    /**
     * Holds BOTTOM, CUSTOM or any other value; getLayoutParams treats any other value as
     * top-centred, so for example 0 gives TOP or CENTER_HORIZONTAL gravity.
     */
    private var position: Int = 0
    /**
     * Offsets in density-independent units, converted to pixels only in getLayoutParams and used
     * only while position is CUSTOM.
     */
    private var x = 0
    private var y = 0

    /**
     * Nothing in this class clears it once set, so after destroy every call except create returns
     * early.
     */
    private val destroyed = AtomicBoolean(false)

    /**
     * Held weakly so this object does not keep the Activity reachable; once it is collected, safe
     * insets fall back to zero and destroy skips removing the layout listener.
     */
    private lateinit var activityRef: WeakReference<Activity>
    /**
     * Assigned only inside create's UI task; any method that reads it before that task has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var banner: com.drabenex.xmediator.core.api.Banner

    /**
     * Stores the anchored position and resets the offsets and hidden before building the core
     * banner, because getLayoutParams reads those fields when the view is added below.
     */
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        position: Int,
        getBids: Boolean,
        autoRefresh: Boolean,
        bannerListener: UnityBannerListener,
    ) {
        runOnUiThread {
            this.position = position
            this.x = 0
            this.y = 0
            this.hidden = false

            banner = com.drabenex.xmediator.core.api.Banner.create(
                activity,
                placementId,
                size.mapToBannerSize(),
                getBids,
                autoRefresh
            ).apply {
                setListener(BackgroundBannerListener(bannerListener))
                // Stays GONE until onLoaded or a show call makes it visible.
                view.visibility = View.GONE
            }

            activityRef = WeakReference(activity)

            activity.addContentView(banner.view, getLayoutParams())
            // The root view's layout listener re-places the banner when the window's bounds
            // change, such as on rotation or a cutout change.
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Same flow as the other create, but stores CUSTOM with the given offsets, so the view is
     * placed by top-left margins instead of being centred.
     */
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        x: Int,
        y: Int,
        getBids: Boolean,
        autoRefresh: Boolean,
        bannerListener: UnityBannerListener,
    ) {
        runOnUiThread {
            this.position = CUSTOM
            this.x = x
            this.y = y
            this.hidden = false

            banner = com.drabenex.xmediator.core.api.Banner.create(
                activity,
                placementId,
                size.mapToBannerSize(),
                getBids,
                autoRefresh
            ).apply {
                setListener(BackgroundBannerListener(bannerListener))
                view.visibility = View.GONE
            }

            activityRef = WeakReference(activity)
            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Unknown codes fall back to Phone; for example 0 and 5 both give Size.Phone, while 2 gives
     * Mrec.
     */
    private fun Int.mapToBannerSize(): Size {
        return when (this) {
            0 -> Size.Phone
            1 -> Size.Tablet
            2 -> Size.Mrec
            else -> Size.Phone
        }
    }

    /**
     * A null dto loads without custom properties; otherwise its converted properties go to the
     * core load.
     */
    fun load(dto: CustomPropertiesDto?) = runOnUiThread {
        if (destroyed.get()) return@runOnUiThread

        if (dto != null) {
            banner.load(dto.toCustomProperties())
        } else {
            banner.load()
        }
    }

    /**
     * Switches to CUSTOM placement and re-applies layout params without changing visibility, so a
     * hidden banner keeps its new spot for the next show.
     */
    fun setPosition(
        x: Int,
        y: Int
    ) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread

            this.position = CUSTOM
            this.x = x
            this.y = y

            updatePosition()
        }
    }

    fun setAdSpace(adSpace: String?) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread

            banner.setAdSpace(adSpace)
        }
    }

    /**
     * Keeps the stored placement and makes the view visible even if no load has completed yet.
     */
    fun show() {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread

            this.hidden = false
            banner.view.visibility = View.VISIBLE

            updatePosition()
        }
    }

    /**
     * Leaves x and y untouched; they are ignored unless position is CUSTOM.
     */
    fun show(position: Int) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread

            this.position = position
            this.hidden = false
            banner.view.visibility = View.VISIBLE

            updatePosition()
        }
    }

    fun show(
        x: Int,
        y: Int
    ) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread

            this.position = CUSTOM
            this.x = x
            this.y = y
            this.hidden = false
            banner.view.visibility = View.VISIBLE

            updatePosition()
        }
    }

    /**
     * Only sets the flag and the visibility; the core banner itself is not paused here.
     */
    fun hide() {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread

            this.hidden = true

            banner.view.visibility = View.GONE
        }
    }

    /**
     * Detaches the view and the layout listener first, then sets destroyed before destroying the
     * core banner, so UI tasks and layout callbacks that run afterwards return early; a second
     * call does nothing.
     */
    fun destroy() {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread

            with(banner.view) {
                (parent as? ViewGroup)?.removeView(this)
                activityRef.get()?.window?.decorView?.removeOnLayoutChangeListener(layoutChangeListener)
            }

            destroyed.set(true)
            banner.destroy()
        }
    }

    /**
     * Inner so onLoaded can read the enclosing hidden, destroyed and banner; each callback is
     * converted to DTOs on the background executor.
     */
    inner class BackgroundBannerListener(private val listener: UnityBannerListener) :
        com.drabenex.xmediator.core.api.Banner.Listener {

        override fun onNetworkImpression(loadResult: LoadResult) =
            runOnBackgroundThread {
                with(loadResult.toInstancesDtoArray()) {
                    // The instances array and the raw extras are passed as separate arguments.
                    listener.onNetworkImpression(this, loadResult.extras)
                }
            }

        override fun onImpression(impressionData: ImpressionData) =
            runOnBackgroundThread {
                listener.onImpression(ImpressionDataDto.from(impressionData))
            }

        override fun onPrebiddingFinished(result: PrebiddingResults) =
            runOnBackgroundThread {
                listener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray())
            }

        override fun onLoaded(loadResult: LoadResult) =
            runOnBackgroundThread {
                // The position is stored before loading, so a banner the caller has not hidden
                // becomes visible once it loads. The check and the show are posted to the UI
                // thread, so the view may still be GONE when onLoaded reaches the listener.
                runOnUiThread {
                    if (!destroyed.get() && !hidden) {
                        banner.view.visibility = View.VISIBLE
                        updatePosition()
                    }
                }

                listener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }

        override fun onFailedToLoad(loadError: LoadError, result: LoadResult?) =
            runOnBackgroundThread {
                // A null result stays null instead of becoming an empty DTO.
                listener.onFailedToLoad(loadError.toErrorDto(), result?.let { LoadResultDto.from(it) })
            }

        override fun onFailedToShow(showError: ShowError) =
            runOnBackgroundThread {
                listener.onFailedToShow(showError.toDto())
            }

        override fun onShowed() =
            runOnBackgroundThread {
                listener.onShowed()
            }

        override fun onClicked() =
            runOnBackgroundThread {
                listener.onClicked()
            }

        override fun onDismissed() =
            runOnBackgroundThread {
                listener.onDismissed()
            }
    }

    /**
     * Every state change and view change in this class goes through here; nothing runs the
     * function inline.
     */
    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute(function)
    }

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute(function)
    }

    /**
     * ensureIsOnTop runs on every layout pass, even when bounds are unchanged. The early return on
     * unchanged bounds matters because updatePosition assigns new layout params, which requests
     * yet another layout pass.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (destroyed.get()) return@OnLayoutChangeListener

            ensureIsOnTop()

            if (left == oldLeft && right == oldRight && bottom == oldBottom && top == oldTop) {
                return@OnLayoutChangeListener
            }

            if (!hidden) {
                updatePosition()
            }
        }

    private fun ensureIsOnTop() {
        banner.view.ensureIsOnTop()
    }

    /**
     * A fresh params object recomputes the margins from the current position, offsets and safe
     * insets.
     */
    private fun updatePosition() {
        banner.view.layoutParams = getLayoutParams()
    }

    /**
     * For CUSTOM, the offsets become top-left margins held to at least the cutout insets: x = 10
     * at density 2.75 gives 27 px, and with an 80 px left inset leftMargin becomes 80. Otherwise
     * the view is centred horizontally at the bottom for BOTTOM, or at the top for any other
     * value, with all four insets as margins.
     */
    private fun getLayoutParams(): FrameLayout.LayoutParams {
        val safeInsets = getSafeInsets()

        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            if (position == CUSTOM) {
                gravity = Gravity.LEFT or Gravity.TOP
                val newX = x.toPx().toInt()
                val newY = y.toPx().toInt()

                leftMargin = if (newX < safeInsets.left) safeInsets.left else newX
                topMargin = if (newY < safeInsets.top) safeInsets.top else newY

                rightMargin = safeInsets.right
                bottomMargin = safeInsets.bottom
            } else {
                gravity = if (position == BOTTOM) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                else Gravity.TOP or Gravity.CENTER_HORIZONTAL

                topMargin = safeInsets.top
                leftMargin = safeInsets.left
                rightMargin = safeInsets.right
                bottomMargin = safeInsets.bottom
            }
        }
    }

    /**
     * Uses the system display density, not the Activity's resources; getLayoutParams truncates the
     * product with toInt.
     */
    private fun Int.toPx(): Float {
        val metrics = Resources.getSystem().displayMetrics
        return this * metrics.density
    }

    /**
     * Returns all zeros below API 28, or when the Activity is gone, the decor view reports no root
     * window insets, or there is no display cutout.
     */
    private fun getSafeInsets(): Insets {
        val insets = Insets()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return insets

        val decorView = activityRef.get()?.window?.decorView ?: return insets
        val rootWindowInsets = decorView.rootWindowInsets ?: return insets

        val displayCutout = rootWindowInsets.displayCutout ?: return insets

        insets.top = displayCutout.safeInsetTop
        insets.left = displayCutout.safeInsetLeft
        insets.bottom = displayCutout.safeInsetBottom
        insets.right = displayCutout.safeInsetRight

        return insets
    }

    /**
     * Mutable so getSafeInsets can fill it in place after its early-return checks.
     */
    private data class Insets(
        var top: Int = 0,
        var bottom: Int = 0,
        var left: Int = 0,
        var right: Int = 0
    )

    companion object {
        // Position values: bottom-centered, or placed at custom x/y coordinates
        private const val BOTTOM = 1
        private const val CUSTOM = 2
    }

}
