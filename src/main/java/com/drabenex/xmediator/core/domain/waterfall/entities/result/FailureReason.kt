package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * Why a loaded or pending instance was set aside (and may be offered from the instance cache).
 */
enum class FailureReason(val description: String) {
    ALREADY_LOADED("already_loaded"),
    INSTANCE_SOFT_TIMEOUT("instance_soft_timeout"),
    CLIENT_BIDDING("client_bidding"),
    SERVER_BIDDING("server_bidding"),
    WATERFALL_RESULT("waterfall_result"),
}
