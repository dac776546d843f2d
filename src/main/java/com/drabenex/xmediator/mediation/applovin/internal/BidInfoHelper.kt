package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/**
 * eCPM and log text of MAX ads and errors. MAX reports revenue per impression, so the eCPM is the
 * revenue times 1000; a revenue of zero or less means MAX gave no eCPM.
 */
internal object BidInfoHelper {

    fun ecpm(ad: MaxAd): Float = (ad.revenue * 1000.0).toFloat()

    fun bidInfo(ad: MaxAd): String =
        "{network: ${ad.networkName}, creativeId: ${ad.creativeId}, ecpm: ${ecpm(ad)}}"

    fun errorInfo(error: MaxError): String =
        "{code: ${error.code}, message: ${error.message}, networkMessage: ${error.mediatedNetworkErrorMessage}}"
}

/**
 * The bid a loaded MAX ad makes. An ad without eCPM bids only when the network accepts that
 * (adapter_max_accept_no_ecpm); otherwise the load fails as NO_ECPM.
 */
internal fun MaxAd.toMaxBidSuccess(): Either<AdapterLoadError, MaxBidSuccess> {
    val ecpm = BidInfoHelper.ecpm(this)
    return if (ecpm <= 0f && !XMediatorMaxMediationNetwork.acceptNoEcpm) {
        AdapterLoadError.RequestFailed(errorName = "NO_ECPM", reason = "$networkName gave no eCPM").error()
    } else {
        MaxBidSuccess(ecpm, networkName, creativeId).success()
    }
}
