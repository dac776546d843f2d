/*
 * Builds OS and locale properties for the device, adding more entries as the requested info level
 * rises. initialize stores the Application and caches the WebView default user agent; getInfo
 * first replaces UNSET with the constructor's default level, then merges a basic map with extra
 * groups chosen by that level's ordinal.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import android.os.Build
import android.webkit.WebSettings
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DeviceProperty
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.toLowerCaseName

internal class SoftwareInfoProvider(private val defaultInfoLevel: InfoLevel = InfoLevel.LOW) :
    DeviceInfoProvider {
    private var application: Application? = null
    private var userAgent: String? = null

    override fun initialize(application: Application) {
        this.application = application
        // Any exception from the user-agent lookup leaves an empty string rather than failing
        // initialization.
        userAgent = try {
            WebSettings.getDefaultUserAgent(application)
        } catch (e: Exception) {
            ""
        }
    }

    override fun getInfo(infoLevel: InfoLevel): Map<String, String> {
        // UNSET falls back to defaultInfoLevel, which is LOW unless the caller passed another
        // level.
        val normalizedInfoLevel = if (infoLevel == InfoLevel.UNSET) {
            defaultInfoLevel
        } else {
            infoLevel
        }

        val basicInfo = mapOf(
            DeviceProperty.SOFTWARE_OS_VERSION.toLowerCaseName() to Build.VERSION.SDK_INT.toString(),
            DeviceProperty.SOFTWARE_OS_VERSION_RELEASE.toLowerCaseName() to Build.VERSION.RELEASE,
            DeviceProperty.SOFTWARE_USER_AGENT.toLowerCaseName() to (userAgent ?: ""),
            DeviceProperty.SOFTWARE_COUNTRY.toLowerCaseName() to (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                application?.resources?.configuration?.locale?.country ?: ""
            } else {
                application?.resources?.configuration?.locales?.get(0)?.country ?: ""
            }),
            DeviceProperty.SOFTWARE_LANGUAGE.toLowerCaseName() to (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                application?.resources?.configuration?.locale?.language ?: ""
            } else {
                application?.resources?.configuration?.locales?.get(0)?.language ?: ""
            }),
        )

        val moreInfo = buildMap<String, String> {
            // Ordinal 2 or higher adds the security patch and incremental build; a level with
            // ordinal 2 gets these two but not the codename group, which needs 3.
            if (normalizedInfoLevel.ordinal >= 2) {
                put(
                    DeviceProperty.SOFTWARE_OS_VERSION_SECURITY_PATCH.toLowerCaseName(),
                    Build.VERSION.SECURITY_PATCH.toString()
                )
                put(
                    DeviceProperty.SOFTWARE_OS_VERSION_INCREMENTAL.toLowerCaseName(),
                    Build.VERSION.INCREMENTAL.toString()
                )
            }
        }

        val maxInfo = buildMap {
            // Ordinal 3 or higher also adds the codename and preview SDK number, so such a level
            // carries both optional groups on top of the basic entries.
            if (normalizedInfoLevel.ordinal >= 3) {
                put(
                    DeviceProperty.SOFTWARE_OS_VERSION_CODENAME.toLowerCaseName(),
                    Build.VERSION.CODENAME.toString()
                )
                put(
                    DeviceProperty.SOFTWARE_OS_VERSION_PREVIEW_SDK_INT.toLowerCaseName(),
                    Build.VERSION.PREVIEW_SDK_INT.toString()
                )
            }
        }

        return basicInfo + moreInfo + maxInfo
    }
}
