package com.drabenex.xmediator.mediation.prebid_mobile.utils

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * An OpenRTB bid response with one bid carrying the ad markup and its size, as Prebid's
 * BidResponse reads it. Each instance gets its own response id.
 */
class BidResponseJson(private val adm: String, private val width: Int, private val height: Int) {

    private val id = UUID.randomUUID().toString()

    val json: String
        get() = JSONObject()
            .put("id", id)
            .put("cur", "USD")
            .put(
                "seatbid", JSONArray().put(
                    JSONObject().put(
                        "bid", JSONArray().put(
                            JSONObject()
                                .put("id", id)
                                .put("impid", id)
                                .put("adm", adm)
                                .put("w", width)
                                .put("h", height)
                        )
                    )
                )
            ).toString()
}
