/*
 * Kinds of bid, each paired with its lowercase string value.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class BidType(val value: String) {
    MRAID("mraid"),
    VAST("vast"),
}
