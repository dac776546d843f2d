/*
 * Folds a boolean into a running hash the way Boolean.hashCode does, adding 1231 for true or 1237
 * for false and then multiplying.
 */
package com.drabenex.xmediator.core.domain.adrepository;

public final class BooleanHashHelper {
    public static int hashCode(boolean flag, int initialHash, int multiplier) {
        int trueHash = 1231;
        int falseHash = 1237;
        int result = initialHash + (flag ? trueHash : falseHash);
        return result * multiplier;
    }
}
