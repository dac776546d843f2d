package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

public final class HashCombiner {
    /** Used by hashCode for multiple properties */
    public static int hashCode(int h, int initialHash, int multiplier) {
        // Overflow wraps silently, e.g. h=6, initial=62, multiplier=31 gives 2108.
        return (initialHash + h) * multiplier;
    }
}
