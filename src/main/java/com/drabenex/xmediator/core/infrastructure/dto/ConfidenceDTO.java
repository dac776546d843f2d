/*
 * Immutable pair of a threshold and a timeout, read from Gson keys of the same names. Equality,
 * hashing and toString all use both fields.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class ConfidenceDTO {

    @SerializedName("threshold")
    private final long threshold;

    @SerializedName("timeout")
    private final long timeout;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfidenceDTO)) {
            return false;
        }
        ConfidenceDTO confidenceDTO = (ConfidenceDTO) obj;
        // Compares both fields by value. hashCode uses the same two fields, so equal objects
        // always hash alike.
        return this.timeout == confidenceDTO.timeout && this.threshold == confidenceDTO.threshold;
    }

    public final long getThreshold() {
        return this.threshold;
    }

    public final long getTimeout() {
        return this.timeout;
    }

    @Override
    public final int hashCode() {
        // For example, threshold 2 and timeout 5 give 2 + 5 * 31 = 157.
        return Long.hashCode(this.threshold) + (Long.hashCode(this.timeout) * 31);
    }

    @Override
    @NotNull
    public final String toString() {
        return "ConfidenceDTO(timeout=" + this.timeout + ", threshold=" + this.threshold + ")";
    }

    /**
     * The timeout comes first and the threshold second, the reverse of the field declarations.
     */
    public ConfidenceDTO(long timeout, long threshold) {
        this.timeout = timeout;
        this.threshold = threshold;
    }
}
