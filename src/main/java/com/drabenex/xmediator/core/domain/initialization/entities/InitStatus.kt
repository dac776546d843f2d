/*
 * The states an initialization can be in, failure included.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class InitStatus {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED,
    FAILED,
}
