/*
 * Builds on the API 29 class and changes only the cutout mode, so on API 30 and later windows may
 * extend into cutouts on every edge.
 */
package games.my.mrgs.internal.utils

import android.view.Window
import android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi

/**
 * An implementation for devices with SDK_INT >= 30.
 */
@RequiresApi(30)
internal class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    @DoNotInline
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}
