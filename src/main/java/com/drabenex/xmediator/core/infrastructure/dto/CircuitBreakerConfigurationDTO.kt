/*
 * Holds the circuit-breaker settings that Gson reads from snake_case JSON. It gives the open time,
 * the error codes that count, and the error-count threshold. The setters are private, so only
 * reflective deserialization fills the fields. Equality and hashing cover all three fields.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class CircuitBreakerConfigurationDTO {

    /**
     * Stays 0 when the key is missing. The same holds for errorCountThreshold.
     */
    @SerializedName("open_circuit_time")
    var openCircuitTime: Long = 0
        private set

    /**
     * This field is lateinit, so a payload without "error_codes" makes reading it throw, and that
     * includes toString, equals and hashCode.
     */
    @SerializedName("error_codes")
    lateinit var errorCodes: List<Int>
        private set

    @SerializedName("error_count_threshold")
    var errorCountThreshold: Int = 0
        private set

    override fun toString(): String {
        return "CircuitBreakerConfigurationDTO(" +
            "openCircuitTime=$openCircuitTime, " +
            "errorCodes=$errorCodes, " +
            "errorCountThreshold=$errorCountThreshold" +
            ')'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CircuitBreakerConfigurationDTO) return false

        if (openCircuitTime != other.openCircuitTime) return false
        if (errorCodes != other.errorCodes) return false
        if (errorCountThreshold != other.errorCountThreshold) return false

        return true
    }

    override fun hashCode(): Int {
        var result = openCircuitTime.hashCode()
        result = 31 * result + errorCodes.hashCode()
        result = 31 * result + errorCountThreshold
        return result
    }
}
