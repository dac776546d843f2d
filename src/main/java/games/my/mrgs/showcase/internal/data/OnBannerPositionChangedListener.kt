/*
 * Reports the first completely visible item of a RecyclerView that uses a LinearLayoutManager, but
 * only when scrolling settles to idle and the position differs from the last one reported.
 */
package games.my.mrgs.showcase.internal.data

import androidx.annotation.RestrictTo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class OnBannerPositionChangedListener(
    private val onFirstVisibleItemPositionChangedListener: (firstVisiblePosition: Int) -> Unit
) : RecyclerView.OnScrollListener() {

    /**
     * Starts at 0, so settling on position 0 before any other position has been reported never
     * calls the callback.
     */
    private var lastKnownPosition = 0

    /**
     * While false, idle events are ignored and lastKnownPosition is left unchanged.
     */
    var isEnabled: Boolean = true

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (isEnabled && newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val firstVisibleItemPosition: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
            // NO_POSITION, for example when no item is fully visible, is skipped and the previous
            // position is kept.
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION
                && lastKnownPosition != firstVisibleItemPosition
            ) {
                lastKnownPosition = firstVisibleItemPosition
                onFirstVisibleItemPositionChangedListener.invoke(firstVisibleItemPosition)
            }
        }
    }
}
