/*
 * History-hour settings with value equality and a matching hash, turned into Stats.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;
import com.drabenex.xmediator.core.domain.initialization.entities.Stats;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class StatsDTO {

    @SerializedName("max_history_hours")
    private int maxHistoryHours;

    /**
     * A primitive, so an absent key leaves it at 0.
     */
    @SerializedName("history_hours")
    private int historyHours;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsDTO)) {
            return false;
        }
        StatsDTO statsDTO = (StatsDTO) obj;
        return this.historyHours == statsDTO.historyHours && this.maxHistoryHours == statsDTO.maxHistoryHours;
    }

    @Override
    public final int hashCode() {
        // For example, historyHours 24 and maxHistoryHours 72 give 24 * 31 + 72 = 816.
        return (this.historyHours * 31) + this.maxHistoryHours;
    }

    @NotNull
    public final Stats toDomain() {
        // Stats gets historyHours first and maxHistoryHours second, the reverse of the field
        // declarations.
        return new Stats(this.historyHours, this.maxHistoryHours);
    }

    @Override
    @NotNull
    public final String toString() {
        return AppendHelper.appendWithSeparator(new StringBuilder("StatsDTO(historyHours=")
                .append(this.historyHours).append(", maxHistoryHours="), this.maxHistoryHours, ')');
    }
}
