package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.RestrictTo
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService

import games.my.mrgs.MRGSLog

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object CustomTabsUtils {

    /**
     * Returned when some browser exists but none could be picked, leaving the choice to the
     * system.
     */
    const val BROWSER_SYSTEM_CHOICE = "games.my.mrgs.BROWSER_SYSTEM_CHOICE"

    private const val GOOGLE_PLAY_GAMES_ON_PC = "com.google.android.play.feature.HPE_EXPERIENCE"

    private val BROWSERS_PACKAGES = arrayOf(
        "com.android.chrome",       // Google Chrome
        "com.chrome.beta",          // Google Chrome (beta)
        "com.chrome.dev",           // Google Chrome (dev)
        "com.sec.android.app.sbrowser", // Samsung Internet Browser
        "com.huawei.browser",       // Huawei stock browser
        "org.mozilla.firefox",      // Mozilla Firefox
        "org.mozilla.firefox_beta", // Mozilla Firefox (beta)
        "org.mozilla.focus",        // Mozilla Firefox Focus
        "org.mozilla.fenix",        // Mozilla Firefox Preview
        "com.opera.gx",             // Opera GX Browser
        "com.opera.browser",        // Opera Browser
        "com.opera.browser.beta",   // Opera Browser (beta)
        "com.opera.mini.native",    // Opera Mini
        "com.opera.mini.native.beta", // Opera Mini (beta)
        "com.brave.browser",        // Brave Browser
        "com.brave.browser_beta",   // Brave Browser (beta)
        "com.brave.browser_nightly", // Brave Browser (nightly)
        "com.vivaldi.browser",      // Vivaldi Browser
        "com.vivaldi.browser.snapshot", // Vivaldi Browser (snapshot)
        "com.vivaldi.browser.automotive", // Vivaldi Browser Automotive
        "org.torproject.torbrowser", // Tor Browser
        "org.torproject.torbrowser_alpha", // Tor Browser (alpha)
        "com.ecosia.android",       // Ecosia Browser
        "com.mi.globalbrowser.mini", // Mi Browser
        "com.duckduckgo.mobile.android", // DuckDuckGo Privacy Browser
    )

    /**
     * Get package name of browser if it exists
     * @param context Context to get PackageManager
     * @return Package name of browser or null if it doesn't exist
     */
    @JvmStatic
    fun getPackage(context: Context): String? {
        val packageManager = context.packageManager

        // On Google Play Games on PC, null is returned, the same as when no browser is found.
        if (packageManager.hasSystemFeature(GOOGLE_PLAY_GAMES_ON_PC)) {
            // Google Play Games On PC
            return null
        }

        val defaultBrowsers = getDefaultBrowsers(context)
        MRGSLog.d("MRGSAuthentication, found installed browsers: ${defaultBrowsers.size}")

        /** Try to get package of default browser at first
         * If package will be null, getPackageName will query other browsers
         * */
        val defaultBrowserWithCustomsTabsSupport = CustomTabsClient.getPackageName(context, defaultBrowsers)
        if (!defaultBrowserWithCustomsTabsSupport.isNullOrEmpty()) {
            MRGSLog.d("MRGSAuthentication, found default browser with custom tab: $defaultBrowserWithCustomsTabsSupport")
            return defaultBrowserWithCustomsTabsSupport
        } else {
            // Reached when no default browser supports Custom Tabs, including when there is no
            // default browser at all.
            val resolvedActivityList = packageManager.queryIntentServices(
                Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION),
                0
            )
            // Entries without serviceInfo are skipped.
            val packages = resolvedActivityList.mapNotNull { it?.serviceInfo?.packageName }
            MRGSLog.d("MRGSAuthentication, found browsers with custom tab: $packages")

            if (packages.isNotEmpty()) {
                // Filtering keeps the order of BROWSERS_PACKAGES, so the chosen match follows
                // the list order.
                val filteredPackages = BROWSERS_PACKAGES.filter { packages.contains(it) }
                if (filteredPackages.isNotEmpty()) {
                    MRGSLog.d("MRGSAuthentication, browser(${filteredPackages[0]} will be used")
                    return filteredPackages[0]
                }
            }

            // Also reached when browsers exist but none supports Custom Tabs.
            // BROWSER_SYSTEM_CHOICE is still returned then.
            if (defaultBrowsers.isNotEmpty() || packages.isNotEmpty()){
                MRGSLog.d("MRGSAuthentication, no browsers were chosen, allow system anything.")
                return BROWSER_SYSTEM_CHOICE
            } else {
                MRGSLog.d("MRGSAuthentication, There are not browsers with custom tabs")
                return null
            }
        }
    }

    /**
     * Returns packages of activities that can open an http link. The list is empty when there are
     * none.
     */
    private fun getDefaultBrowsers(context: Context): List<String> {
        val packageManager = context.packageManager
        val browserIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))
        val resolvedActivityList = packageManager.queryIntentActivities(browserIntent, 0)
        return resolvedActivityList.mapNotNull { it.activityInfo?.packageName }
    }
}
