/*
 * Holds one ad count as an immutable value whose equality and hash depend only on adCount, so two
 * instances with the same count compare equal.
 */
package com.drabenex.xmediator.core.domain.tracking;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;

import org.jetbrains.annotations.NotNull;

public final class CacheStats {
    public final int adCount;

    public CacheStats(int adCount) {
        this.adCount = adCount;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheStats)) {
            return false;
        }
        return this.adCount == ((CacheStats) obj).adCount;
    }

    public int hashCode() {
        return Integer.hashCode(this.adCount);
    }

    @NotNull
    public String toString() {
        // Starts the text with the class and field name; the helper adds the count and the closing
        // parenthesis.
        return AppendHelper.appendWithSeparator(new StringBuilder("CacheStats(adCount="), this.adCount, ')');
    }
}
