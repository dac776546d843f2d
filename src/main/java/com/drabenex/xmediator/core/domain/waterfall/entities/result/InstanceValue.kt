package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * How much an instance is worth to the cache: a higher eCPM is better, and at equal eCPM the lower
 * priority number (earlier in the waterfall) is better. No eCPM counts as 0.
 */
data class InstanceValue(val ecpm: Float, val priority: Int) : Comparable<InstanceValue> {

    override fun compareTo(other: InstanceValue): Int =
        compareValuesBy(this, other, { it.ecpm }, { -it.priority })
}
