package com.drabenex.xmediator.core.domain.cmp

/**
 * Settings of the consent-management platform service; DEFAULT is the only one in use.
 */
class CmpConfig private constructor() {
    companion object {
        @JvmField
        val DEFAULT = CmpConfig()
    }
}
