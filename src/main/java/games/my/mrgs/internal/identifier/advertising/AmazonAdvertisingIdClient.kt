/*
 * Reads the Amazon advertising ID and limit-ad-tracking flag from the secure system settings and
 * checks whether those settings exist, caching both results for the life of the process.
 * isAvailable and getInfo each use double-checked locking on the object over a volatile field, so
 * after a successful read the settings are not read again. getId and hasId only read the cached
 * info, so they return null and false until getInfo has succeeded.
 */
package games.my.mrgs.internal.identifier.advertising

import android.content.Context
import android.provider.Settings
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.identifier.IdClient

/**
 * Provides the Amazon advertising ID read from the secure system settings.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object AmazonAdvertisingIdClient : IdClient {

    @Volatile
    private var _isAvailable: Boolean? = null

    @Volatile
    private var info: IdClient.Info? = null

    override fun isAvailable(context: Context): Boolean {
        return _isAvailable ?: synchronized(this) {
            _isAvailable ?: try {
                with(context.contentResolver) {
                    Settings.Secure.getString(this, "advertising_id")
                    // getString returns null for a missing key, but getInt without a default
                    // throws SettingNotFoundException, so availability depends only on
                    // limit_ad_tracking existing.
                    Settings.Secure.getInt(this, "limit_ad_tracking")
                }
                true
            } catch (e: Settings.SettingNotFoundException) {
                MRGSLog.warning("AFID is not available, cause: $e")
                false
            }.also {
                _isAvailable = it
            }
        }
    }

    override fun getId(): String? = info?.id

    override fun hasId(): Boolean = info?.id != null

    override fun getInfo(context: Context): IdClient.Info {
        MRGSLog.function()
        return info ?: synchronized(this) {
            info ?: with(context.contentResolver) {
                val vendorId = Settings.Secure.getString(this, "advertising_id").orEmpty()
                // This getInt throws SettingNotFoundException uncaught when the key is missing,
                // which leaves info null so the next call reads again. Only the value 1 counts as
                // limited.
                val limitAdTracking = Settings.Secure.getInt(this, "limit_ad_tracking") == 1
                AmazonInfo(vendorId, limitAdTracking)
            }.also {
                info = it
            }
        }
    }

    private class AmazonInfo(
        private val vendorId: String,
        private val limitAdTrackingEnabled: Boolean
    ) : IdClient.Info {

        override fun getId(): String {
            return vendorId
        }

        override fun isLimitAdTrackingEnabled(): Boolean {
            return limitAdTrackingEnabled
        }

        override fun toString(): String {
            return "AmazonInfo.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + limitAdTrackingEnabled +
                    '}'
        }
    }
}
