/*
 * Holds the initialization outcome of each network as an array of NetworkInitResultDto, with
 * equality defined over its elements in order.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class MediationResultDto(
    val networks: Array<NetworkInitResultDto>
) {

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null, and objects of any other class including subclasses, are unequal.
        if (javaClass != other?.javaClass) return false

        other as MediationResultDto

        if (!networks.contentEquals(other.networks)) return false

        return true
    }

    override fun hashCode(): Int {
        return networks.contentHashCode()
    }
}
