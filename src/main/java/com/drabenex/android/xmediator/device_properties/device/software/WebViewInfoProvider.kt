/*
 * Reports the package name and version of the WebView implementation currently in use.
 * getWebViewInfo in the companion does the lookup for any Application it is given; the provider
 * stores the Application in initialize and calls the lookup on every getInfo, ignoring the info
 * level.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import androidx.webkit.WebViewCompat
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DeviceProperty
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.toLowerCaseName
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class WebViewInfoProvider : DeviceInfoProvider {
    private var application: Application? = null

    companion object {
        fun getWebViewInfo(application: Application): Map<String, String> =
            try {
                val webViewPackage = WebViewCompat.getCurrentWebViewPackage(application)

                // A null package, or a null field on it, is reported as the literal unknown rather
                // than left out.
                mapOf(
                    DeviceProperty.WEB_VIEW_PACKAGE_NAME.toLowerCaseName() to (webViewPackage?.packageName
                        ?: "unknown"),
                    DeviceProperty.WEB_VIEW_PACKAGE_VERSION.toLowerCaseName() to (webViewPackage?.versionName
                        ?: "unknown")
                )
            } catch (e: Exception) {
                // Any exception is logged as a warning and turned into an empty map, so it goes no
                // further.
                XMediatorLogger.warning(Category.default) { ("Error retrieving webview info: ${e.message}") }

                mapOf()
            }
    }

    override fun initialize(application: Application) {
        this.application = application
    }

    override fun getInfo(infoLevel: InfoLevel): Map<String, String> =
        application?.let { getWebViewInfo(it) } ?: mapOf()
}
