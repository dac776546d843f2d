/*
 * Lays the window out edge to edge from API 26: content extends under both system bars, each bar
 * is painted with its style's scrim for the current darkness, and the bar icons are switched to
 * suit that scrim.
 */
package games.my.mrgs.internal.utils

import android.view.View
import android.view.Window
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

@RequiresApi(26)
internal open class EdgeToEdgeApi26 : EdgeToEdgeBase() {
    @DoNotInline
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        // Without this the decor keeps insetting the content, and the bar colours below would not
        // sit over it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.getScrim(navigationBarIsDark)
        WindowInsetsControllerCompat(window, view).run {
            // A light appearance means dark icons, so each flag is the inverse of its dark flag;
            // for example, statusBarIsDark false gives dark status bar icons.
            isAppearanceLightStatusBars = !statusBarIsDark
            isAppearanceLightNavigationBars = !navigationBarIsDark
        }
    }

    @DoNotInline
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        // No cutout modes before API 28.
    }
}
