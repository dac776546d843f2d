package com.drabenex.xmediator.core.utils.logging

/**
 * Ordered from the most to the least verbose; NONE as a configured level lets nothing through.
 */
enum class Level {
    DEBUG, INFO, WARN, ERROR, NONE
}
