/*
 * Names three origin kinds; FailureReason has entries with the same names.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

enum class OriginType {
    CLIENT_BIDDING,
    SERVER_BIDDING,
    WATERFALL_RESULT,
}
