package games.my.mrgs.internal.utils

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Lays an activity out behind transparent (or scrimmed) system bars, as androidx.activity's
 * enableEdgeToEdge does.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object EdgeToEdge {
    /** The light scrim the platform uses from API 29. */
    @JvmStatic
    val defaultLightScrim: Int = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)

    /** The dark scrim the platform uses. */
    @JvmStatic
    val defaultDarkScrim: Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    private var impl: EdgeToEdgeImpl? = null

    @JvmStatic
    @JvmOverloads
    fun enable(
        activity: Activity,
        statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(defaultLightScrim, defaultDarkScrim)
    ) {
        val window = activity.window
        val view = window.decorView
        val statusBarIsDark = statusBarStyle.detectDarkMode(view.resources)
        val navigationBarIsDark = navigationBarStyle.detectDarkMode(view.resources)
        val edgeToEdge = impl ?: when {
            Build.VERSION.SDK_INT >= 30 -> EdgeToEdgeApi30()
            Build.VERSION.SDK_INT >= 29 -> EdgeToEdgeApi29()
            Build.VERSION.SDK_INT >= 28 -> EdgeToEdgeApi28()
            Build.VERSION.SDK_INT >= 26 -> EdgeToEdgeApi26()
            else -> EdgeToEdgeApi23()
        }.also { impl = it }
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        edgeToEdge.adjustLayoutInDisplayCutoutMode(window)
    }
}

/**
 * Colours of a system bar: the scrims for light and dark mode and how dark mode is detected.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class SystemBarStyle private constructor(
    private val lightScrim: Int,
    internal val darkScrim: Int,
    internal val nightMode: Int,
    internal val detectDarkMode: (Resources) -> Boolean
) {
    companion object {
        /** Follows the system's dark mode. */
        @JvmStatic
        fun auto(lightScrim: Int, darkScrim: Int): SystemBarStyle = SystemBarStyle(
            lightScrim, darkScrim, Configuration.UI_MODE_NIGHT_UNDEFINED
        ) { resources ->
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

        /** Always dark: light icons on the scrim. */
        @JvmStatic
        fun dark(scrim: Int): SystemBarStyle = SystemBarStyle(
            scrim, scrim, Configuration.UI_MODE_NIGHT_YES
        ) { _ -> true }
    }

    internal fun getScrim(isDark: Boolean) = if (isDark) darkScrim else lightScrim

    internal fun getScrimWithEnforcedContrast(isDark: Boolean): Int = when {
        nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED -> Color.TRANSPARENT
        isDark -> darkScrim
        else -> lightScrim
    }
}

internal interface EdgeToEdgeImpl {
    fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    )

    fun adjustLayoutInDisplayCutoutMode(window: Window)
}

internal open class EdgeToEdgeBase : EdgeToEdgeImpl {
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
    }

    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
    }
}

@RequiresApi(23)
internal class EdgeToEdgeApi23 : EdgeToEdgeBase() {
    @DoNotInline
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        // Navigation bar icons cannot be dark before API 26, so that bar keeps the dark scrim.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.darkScrim
        WindowInsetsControllerCompat(window, view).isAppearanceLightStatusBars = !statusBarIsDark
    }
}
