/*
 * Performs the same edge-to-edge setup as the API 26 path, but for API 29 and later. It takes each
 * style's contrast-enforced scrim and, of the two bars, lets only the navigation bar use the
 * system's own contrast protection. The icon appearance is still the inverse of each dark flag.
 */
package games.my.mrgs.internal.utils

import android.content.res.Configuration
import android.view.View
import android.view.Window
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

@RequiresApi(29)
internal open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    @DoNotInline
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        // From API 29 the system draws its own contrast scrim for bars that follow the system
        // mode, so those bars stay transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrimWithEnforcedContrast(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.getScrimWithEnforcedContrast(navigationBarIsDark)
        // The status bar never gets system contrast here, so its look depends only on the scrim
        // colour set just above.
        window.isStatusBarContrastEnforced = false
        // The system contrast is on only when the navigation style has UI_MODE_NIGHT_UNDEFINED.
        // Any fixed night mode turns it off, and the bar then shows just its own scrim colour.
        window.isNavigationBarContrastEnforced =
            navigationBarStyle.nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED
        WindowInsetsControllerCompat(window, view).run {
            isAppearanceLightStatusBars = !statusBarIsDark
            isAppearanceLightNavigationBars = !navigationBarIsDark
        }
    }
}
