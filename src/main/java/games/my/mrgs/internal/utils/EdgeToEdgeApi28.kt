/*
 * Lets windows draw into the display cutout on the short screen edges on API 28 and later,
 * replacing the cutout handling inherited from the API 26 class.
 */
package games.my.mrgs.internal.utils

import android.view.Window
import android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi

@RequiresApi(28)
internal open class EdgeToEdgeApi28 : EdgeToEdgeApi26() {
    @DoNotInline
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        // Content extends under a cutout only on the short edges; long-edge cutouts still inset
        // it.
        window.attributes.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
