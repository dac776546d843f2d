/*
 * Immutable pair of hour counts, current history hours and maximum history hours, compared and
 * hashed by value.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;

import org.jetbrains.annotations.NotNull;

public final class Stats {

    public final int historyHours;
    public final int maxHistoryHours;

    public Stats(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @NotNull
    @Override
    public final String toString() {
        // Produces text such as Stats(historyHours=24, maxHistoryHours=168) from the two fields.
        return AppendHelper.appendWithSeparator(new StringBuilder("Stats(historyHours=").append(this.historyHours).append(", maxHistoryHours="), this.maxHistoryHours, ')');
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Stats)) {
            return false;
        } else {
            Stats other = (Stats) o;
            if (this.historyHours != other.historyHours) {
                return false;
            } else {
                return this.maxHistoryHours == other.maxHistoryHours;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Example: historyHours 24 and maxHistoryHours 168 give 24 * 31 + 168 = 912.
        int result = this.historyHours;
        result = result * 31 + this.maxHistoryHours;
        return result;
    }
}
