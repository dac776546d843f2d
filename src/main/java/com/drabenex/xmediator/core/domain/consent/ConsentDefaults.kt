package com.drabenex.xmediator.core.domain.consent

/**
 * Values used when the consent-management platform stored none: gdprApplies as IAB TCF writes it
 * (1 applies, 0 does not).
 */
class ConsentDefaults(val gdprApplies: Int)
