/*
 * Immutable value type holding three long durations: initialization timeout, auction timeout and
 * pacing sleep. It compares and hashes by all three fields.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.HashCombiner;

import org.jetbrains.annotations.NotNull;

public final class InitParams {

    public final long initTimeout;
    public final long auctionTimeout;
    public final long pacingSleepDuration;

    public InitParams(long initTimeout, long auctionTimeout, long pacingSleepDuration) {
        this.initTimeout = initTimeout;
        this.auctionTimeout = auctionTimeout;
        this.pacingSleepDuration = pacingSleepDuration;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the high and low 32 bits together, so a small value hashes to
        // itself. For example, initTimeout 5000 starts the result at 5000 * 31 = 155000.
        int result = Long.hashCode(this.initTimeout) * 31;
        result = HashCombiner.hashCode(Long.hashCode(this.auctionTimeout), result, 31);
        // The pacing hash is added last with no further multiply, so it contributes unshifted to
        // the final int.
        result = Long.hashCode(this.pacingSleepDuration) + result;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof InitParams)) {
            return false;
        } else {
            InitParams other = (InitParams) o;
            // Plain == on longs is exact, so two instances are equal only when every duration
            // matches.
            if (this.initTimeout != other.initTimeout) {
                return false;
            } else if (this.auctionTimeout != other.auctionTimeout) {
                return false;
            } else {
                return this.pacingSleepDuration == other.pacingSleepDuration;
            }
        }
    }

    @NotNull
    @Override
    public final String toString() {
        return "InitParams(initTimeout=" + this.initTimeout +
                ", auctionTimeout=" + this.auctionTimeout +
                ", pacingSleepDuration=" + this.pacingSleepDuration + ")";
    }
}
