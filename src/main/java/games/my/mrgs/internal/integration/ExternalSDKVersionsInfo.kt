/*
 * Collects the versions of third-party SDKs present in the app by probing class names through
 * reflection, and returns a map from a display name to a version string. The lazily created
 * singleton builds a fixed list of SDK descriptors once in init. Each getExternalSdkVersions call
 * adds AppsFlyer first through its instance, then walks the list, calling a static method when one
 * is named and reading a static field otherwise. Missing classes, non-String results and
 * exceptions are skipped, so the map holds only the versions that were found.
 */
package games.my.mrgs.internal.integration

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.MRGSReflection

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ExternalSDKVersionsInfo private constructor() {

    /**
     * A null sdkMethodName means the version is read from a static field instead of a static
     * method.
     */
    private data class ExternalSdk(
        val sdkName: String,
        val sdkClassName: String,
        val sdkMethodName: String?
    )

    private val externalSdkList = ArrayList<ExternalSdk>()

    init {
        externalSdkList.add(
            ExternalSdk(
                "AppCenter",
                APPCENTER_SDK_NAME,
                "getSdkVersion"
            )
        )
        externalSdkList.add(
            ExternalSdk(
                "Applovin",
                APPLOVIN_SDK_NAME,
                null
            )
        )
        externalSdkList.add(
            ExternalSdk(
                "IronSource",
                IRONSOURCE_SDK_NAME,
                "getSDKVersion"
            )
        )
        externalSdkList.add(
            ExternalSdk(
                "MTracker",
                MY_TRACKER_SDK_NAME.replace("MT", "MyT"),
                null
            )
        )
        externalSdkList.add(
            ExternalSdk("Firebase", FIREBASE_SDK_NAME, null)
        )
        externalSdkList.add(
            ExternalSdk("Facebook", FACEBOOK_SDK_NAME, "getSdkVersion")
        )
    }

    fun getExternalSdkVersions(): Map<String, String> {
        // A new map is built on every call, and nothing is cached between calls.
        val versions = mutableMapOf<String, String>()
        setAppsflyerVersion(versions)
        for (externalSdk in externalSdkList) {
            if (MRGSReflection.isClassExists(externalSdk.sdkClassName)) {
                val sdkVersion: String? = if (externalSdk.sdkMethodName == null) {
                    getSDKVersionFromField(externalSdk.sdkClassName)
                } else {
                    getSDKVersionFromMethod(
                        externalSdk.sdkClassName,
                        externalSdk.sdkMethodName
                    )
                }
                sdkVersion?.let {
                    versions[externalSdk.sdkName] = it
                }
            }
        }
        return versions
    }

    private fun setAppsflyerVersion(map: MutableMap<String, String>) {
        if (!MRGSReflection.isClassExists(APPSFLYER_SDK_NAME)) {
            return
        }
        // The AppsFlyer version comes from an instance method, so a null instance ends the lookup
        // without adding an entry.
        val sdkInstance = MRGSReflection.invokeStaticMethodWithResult(
            APPSFLYER_SDK_NAME, "getInstance"
        ) ?: return
        try {
            val versionString = MRGSReflection.invokeDynamicMethod(sdkInstance, "getSdkVersion")
            if (versionString is String) {
                // Keeps only the second space-separated token, so "X 1.2 Y" gives "1.2"; a string
                // with no space adds nothing.
                val segments = versionString.toString().split(" ")
                if (segments.size >= 2) {
                    map["AppsFlyer"] = segments[1]
                }
            }
        } catch (ignore: Exception) {
        }
    }

    private fun getSDKVersionFromMethod(className: String, methodName: String): String? {
        var sdkVersion: String? = null
        try {
            val version = MRGSReflection.invokeStaticMethodWithResult(className, methodName)
            // A non-String result, including null, leaves the version null, so that SDK is left
            // out of the map.
            if (version is String) {
                sdkVersion = version.toString()
            }
        } catch (e: Exception) {
        }
        return sdkVersion
    }

    private fun getSDKVersionFromField(className: String): String? {
        var sdkVersion: String? = null
        // Classes named BuildConfig (here Firebase) are read through VERSION_NAME, while the other
        // field-based entries (AppLovin, MyTracker) are read through VERSION.
        val fieldName =
            if (className.contains("BuildConfig")) "VERSION_NAME" else "VERSION"
        try {
            val field = MRGSReflection.getStaticField(className, fieldName)
            if (field is String) {
                sdkVersion = field.toString()
            }
        } catch (e: Exception) {
        }
        return sdkVersion
    }

    companion object {

        private const val TAG = "ExternalSDKVersionsInfo"

        private const val APPCENTER_SDK_NAME = "com.microsoft.appcenter.AppCenter"
        private const val APPLOVIN_SDK_NAME = "com.applovin.sdk.AppLovinSdk"
        private const val APPSFLYER_SDK_NAME = "com.appsflyer.AppsFlyerLib"
        private const val IRONSOURCE_SDK_NAME = "com.ironsource.mediationsdk.utils.IronSourceUtils"
        private const val MY_TRACKER_SDK_NAME = "com.my.tracker.MTracker"
        private const val FIREBASE_SDK_NAME = "com.google.firebase.BuildConfig"
        private const val FACEBOOK_SDK_NAME = "com.facebook.FacebookSdk"

        @Volatile
        private var instance: ExternalSDKVersionsInfo? = null

        @JvmStatic
        fun getInstance() = instance ?: synchronized(ExternalSDKVersionsInfo::class.java) {
            instance ?: ExternalSDKVersionsInfo().also { instance = it }
        }
    }
}
