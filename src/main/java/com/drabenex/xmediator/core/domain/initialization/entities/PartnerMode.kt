package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * The order matters: the ordinal is what the back end sends (1 client bidding, 2 server bidding).
 */
enum class PartnerMode {
    WATERFALL,
    CLIENT_BIDDING,
    SERVER_BIDDING,
}
