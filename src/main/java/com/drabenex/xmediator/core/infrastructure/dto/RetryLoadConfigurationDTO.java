/*
 * Backoff settings (initial delay, maximum delay and multiplier) read by Gson and turned into an
 * enabled BackoffPolicy. The fields are primitives, so absent keys give 0 and 0.0f.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;
import com.drabenex.xmediator.core.domain.core.BackoffPolicy;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class RetryLoadConfigurationDTO {

    @SerializedName("initial_delay")
    private int initialDelay;

    @SerializedName("max_delay")
    private int maxDelay;

    @SerializedName("multiplier")
    private float multiplier;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RetryLoadConfigurationDTO)) {
            return false;
        }
        RetryLoadConfigurationDTO retryLoadConfigurationDTO = (RetryLoadConfigurationDTO) obj;
        // Float.compare is used in place of ==, so NaN equals NaN and 0.0f differs from -0.0f.
        // This matches the floatToIntBits value used in hashCode.
        return this.initialDelay == retryLoadConfigurationDTO.initialDelay && Float.compare(this.multiplier, retryLoadConfigurationDTO.multiplier) == 0 && this.maxDelay == retryLoadConfigurationDTO.maxDelay;
    }

    @Override
    public final int hashCode() {
        // Folds the three fields with factor 31 in int arithmetic. The multiplier's bit pattern is
        // large, so the result can overflow and wrap, which is harmless for a hash.
        return (((this.initialDelay * 31) + Float.floatToIntBits(this.multiplier)) * 31) + this.maxDelay;
    }

    @NotNull
    public final BackoffPolicy.Enabled toDomain() {
        // BackoffPolicy.Enabled gets initialDelay, multiplier and maxDelay in that order, unlike
        // the field declarations.
        return new BackoffPolicy.Enabled(this.initialDelay, this.multiplier, this.maxDelay);
    }

    @Override
    @NotNull
    public final String toString() {
        return AppendHelper.appendWithSeparator(new StringBuilder("RetryLoadConfigurationDTO(initialDelay=")
                .append(this.initialDelay).append(", multiplier=").append(this.multiplier).append(", maxDelay="), this.maxDelay, ')');
    }
}
