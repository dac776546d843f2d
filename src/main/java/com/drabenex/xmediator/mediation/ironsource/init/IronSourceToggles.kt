/*
 * Holds three newBiddingApi flags that default to true; during initialization, readFrom replaces
 * all three together with the values carried in IronSourceInitParams, and only readFrom can change
 * them.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams

internal object IronSourceToggles {

    var newBiddingApiBan = true
        private set

    var newBiddingApiItt = true
        private set

    var newBiddingApiRew = true
        private set

    fun readFrom(initParams: IronSourceInitParams) {
        newBiddingApiBan = initParams.newBiddingApiBan
        newBiddingApiItt = initParams.newBiddingApiItt
        newBiddingApiRew = initParams.newBiddingApiRew
    }
}
