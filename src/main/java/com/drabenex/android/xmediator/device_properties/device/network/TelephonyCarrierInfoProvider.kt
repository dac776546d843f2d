/*
 * Reports the mobile network operator name under the carrier key, gated by
 * XMediatorToggles.carrierInfoEnabled. initialize gets the TelephonyManager only if the toggle is
 * on at that moment, and getInfo checks the toggle again, so a name comes back only when the
 * toggle was on at both points.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DeviceProperty
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.toLowerCaseName
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class TelephonyCarrierInfoProvider : DeviceInfoProvider {
    private var telephonyManager: TelephonyManager? = null

    override fun initialize(application: Application) {
        if (XMediatorToggles.carrierInfoEnabled) {
            telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        }
    }

    /**
     * Always yields exactly one entry; a null manager, a toggle that is now off or a null operator
     * name all give an empty string.
     */
    override fun getInfo(infoLevel: InfoLevel): Map<String, Any> =
        mapOf(
            DeviceProperty.CARRIER.toLowerCaseName() to (telephonyManager.takeIf { XMediatorToggles.carrierInfoEnabled }?.networkOperatorName
                ?: "")
        )
}
