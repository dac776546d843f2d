/*
 * Value type for a pair of int bounds, min and max, compared and hashed on both fields. The
 * constructor does no range check, so min may exceed max.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;

import org.jetbrains.annotations.NotNull;

public final class CacheSize {
    public final int min;
    public final int max;

    public CacheSize(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    @NotNull
    public final String toString() {
        // The text label reads Cache, not CacheSize: min 1 and max 5 print Cache(min=1, max=5).
        StringBuilder builder = new StringBuilder("Cache(min=")
                .append(this.min)
                .append(", max=");
        return AppendHelper.appendWithSeparator(builder, max, ')');
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CacheSize)) {
            return false;
        } else {
            CacheSize cache = (CacheSize)other;
            if (this.min != cache.min) {
                return false;
            } else {
                return this.max == cache.max;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Example: min 2, max 3 gives 2 * 31 + 3 = 65, while min 3, max 2 gives 95, so the order
        // of the bounds matters.
        return max + min * 31;
    }
}
