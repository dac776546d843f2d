/*
 * Value type holding retry settings: an initial delay in milliseconds, a limit and a base.
 * Equality and hashing cover all three fields.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

import org.jetbrains.annotations.NotNull;

public final class Retry {
    public final long initialDelayMillis;
    public final int limit;
    public final int base;

    /**
     * The defaults are a 10000 ms initial delay, limit 6 and base 2.
     */
    public Retry() {
        this(10000L, 6, 2);
    }

    public Retry(long initialDelayMillis, int limit, int base) {
        this.initialDelayMillis = initialDelayMillis;
        this.limit = limit;
        this.base = base;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Retry)) {
            return false;
        } else {
            Retry config = (Retry)other;
            if (this.initialDelayMillis != config.initialDelayMillis) {
                return false;
            } else if (this.limit != config.limit) {
                return false;
            } else {
                return this.base == config.base;
            }
        }
    }

    @Override
    public final int hashCode() {
        // HashCombiner returns (initialHash + h) * 31, so the hash is (Long.hashCode(delay) * 31 +
        // limit) * 31 + base. For the defaults this is (10000 * 31 + 6) * 31 + 2 = 9610188.
        return base + HashCombiner.hashCode(limit, Long.hashCode(initialDelayMillis) * 31, 31);
    }

    @Override
    @NotNull
    public final String toString() {
        StringBuilder builder = (new StringBuilder("Retry(initialDelayMillis=")).append(this.initialDelayMillis).append(", limit=").append(this.limit).append(", base=");
        return AppendHelper.appendWithSeparator(builder, this.base, ')');
    }
}
