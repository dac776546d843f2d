/*
 * Immutable pair of hour counts, history hours and maximum history hours, with value equality. It
 * has the same shape as Stats but is a separate type, so values of the two classes never compare
 * equal.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;

import org.jetbrains.annotations.NotNull;

public final class StatsParams {

    public final int historyHours;
    public final int maxHistoryHours;

    public StatsParams(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @NotNull
    @Override
    public final String toString() {
        // Builds text of the form StatsParams(historyHours=..., maxHistoryHours=...) from both
        // fields.
        return AppendHelper.appendWithSeparator(new StringBuilder("StatsParams(historyHours=").append(this.historyHours).append(", maxHistoryHours="), this.maxHistoryHours, ')');
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof StatsParams)) {
            return false;
        } else {
            StatsParams other = (StatsParams) o;
            if (this.historyHours != other.historyHours) {
                return false;
            } else {
                return this.maxHistoryHours == other.maxHistoryHours;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Example: historyHours 12 and maxHistoryHours 48 give 12 * 31 + 48 = 420; swapping them
        // gives 48 * 31 + 12 = 1500, so order matters.
        int result = this.historyHours;
        result = result * 31 + this.maxHistoryHours;
        return result;
    }
}
