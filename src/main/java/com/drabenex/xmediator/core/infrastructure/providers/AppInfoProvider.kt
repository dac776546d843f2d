package com.drabenex.xmediator.core.infrastructure.providers

import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import java.util.Locale

/**
 * The device the app runs on, as sent with requests: OS version, manufacturer, model and the
 * current language (null when the locale names none).
 */
class AppInfoProvider(@Suppress("unused") private val dataStore: DataStore<Preferences>) : DeviceProvider {

    override fun getDeviceInfo(): DeviceInfo = DeviceInfo(
        osVersion = Build.VERSION.RELEASE.orEmpty(),
        manufacturer = Build.MANUFACTURER.orEmpty(),
        model = Build.MODEL.orEmpty(),
        language = Locale.getDefault().language.ifEmpty { null },
    )
}
