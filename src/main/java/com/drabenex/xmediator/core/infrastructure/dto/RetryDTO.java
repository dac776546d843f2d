/*
 * Retry settings (an initial delay in milliseconds, a limit and a base) read by Gson and turned
 * into a Retry. The fields are primitives, so absent keys leave them at 0.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.HashCombiner;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class RetryDTO {

    @SerializedName("base")
    private int base;

    @SerializedName("initial_delay_millis")
    private long initialDelayMillis;

    @SerializedName("limit")
    private int limit;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RetryDTO)) {
            return false;
        }
        RetryDTO retryDTO = (RetryDTO) obj;
        // All three fields must match. These are the same three that hashCode mixes.
        return this.initialDelayMillis == retryDTO.initialDelayMillis && this.limit == retryDTO.limit && this.base == retryDTO.base;
    }

    @Override
    public final int hashCode() {
        // Passes the limit and 31 times the delay's hash to HashCombiner, then adds base.
        return this.base + HashCombiner.hashCode(this.limit, Long.hashCode(this.initialDelayMillis) * 31, 31);
    }

    @NotNull
    public final Retry toDomain() {
        // Retry gets initialDelayMillis, limit and base in that order, the same order toString
        // prints.
        return new Retry(this.initialDelayMillis, this.limit, this.base);
    }

    @Override
    @NotNull
    public final String toString() {
        return AppendHelper.appendWithSeparator(new StringBuilder("RetryDTO(initialDelayMillis=")
                .append(this.initialDelayMillis).append(", limit=").append(this.limit).append(", base="), this.base, ')');
    }
}
