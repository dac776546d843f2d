/*
 * Converts an Apptimism SDK AptError into the AppLovin MaxAdapterError that the mediation adapter
 * reports. The listed codes map to fixed MAX errors, and any other code becomes error -5200
 * carrying the SDK's message.
 */
package com.elneren.adapters.custom.apptimism

import androidx.annotation.RestrictTo
import com.applovin.mediation.adapter.MaxAdapterError
import com.apptimism.ads.AptError

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun AptError.toApplovinError(): MaxAdapterError = when (code) {
    19,
    10011,
    10018,
    10019,
    10022 -> {
        MaxAdapterError.AD_DISPLAY_FAILED
    }

    2 -> {
        MaxAdapterError.NOT_INITIALIZED
    }

    10020 -> {
        MaxAdapterError.INVALID_LOAD_STATE
    }

    20011 -> {
        MaxAdapterError.WEBVIEW_ERROR
    }

    else -> MaxAdapterError(-5200, message)
}
