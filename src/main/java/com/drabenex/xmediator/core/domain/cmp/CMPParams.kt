package com.drabenex.xmediator.core.domain.cmp

/**
 * What a consent-info update is asked with; no implementation in the tree reads one.
 */
class CMPParams
