// Stand-in for the Apptimism SDK (not the real SDK): the mediation fields of an ad request.
package com.apptimism.internal.utils

import com.apptimism.ads.AdRequest
import com.apptimism.internal.ads.AdSystem

var AdRequest.Builder.auctionId: String?
    get() = params["auctionId"] as String?
    set(value) {
        params["auctionId"] = value
    }

val AdRequest.auctionId: String?
    get() = params["auctionId"] as String?

var AdRequest.Builder.instanceName: String?
    get() = params["instanceName"] as String?
    set(value) {
        params["instanceName"] = value
    }

var AdRequest.Builder.mediationNetwork: AdSystem?
    get() = params["mediationNetwork"] as AdSystem?
    set(value) {
        params["mediationNetwork"] = value
    }
