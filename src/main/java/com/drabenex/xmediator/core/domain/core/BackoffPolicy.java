/*
 * Describes a retry backoff setting as one of two shapes. Enabled carries an initial delay, a
 * multiplier and a maximum delay, and compares by value. Disabled is a field-less singleton that
 * callers compare by reference to its shared instance. Code elsewhere branches on the concrete
 * type to decide whether to back off.
 */
package com.drabenex.xmediator.core.domain.core;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AppendHelper;

import org.jetbrains.annotations.NotNull;

public interface BackoffPolicy {

    /**
     * Immutable value holder: all three fields are final and public, and equals and hashCode cover
     * every one of them.
     */
    final class Enabled implements BackoffPolicy {

        public final int initialDelay;
        public final float multiplier;
        public final int maxDelay;

        public Enabled(int initialDelay, float multiplier, int maxDelay) {
            this.initialDelay = initialDelay;
            this.multiplier = multiplier;
            this.maxDelay = maxDelay;
        }

        @NotNull
        @Override
        public final String toString() {
            return AppendHelper.appendWithSeparator(new StringBuilder("Enabled(initialDelay=")
                    .append(this.initialDelay).append(", multiplier=").append(this.multiplier).append(", maxDelay="), this.maxDelay, ')');
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof BackoffPolicy.Enabled)) {
                return false;
            } else {
                BackoffPolicy.Enabled other = (BackoffPolicy.Enabled) o;
                if (this.initialDelay != other.initialDelay) {
                    return false;
                } else if (Float.compare(this.multiplier, other.multiplier) != 0) {
                    return false;
                } else {
                    return this.maxDelay == other.maxDelay;
                }
            }
        }

        @Override
        public final int hashCode() {
            // Standard 31-multiplier fold over the three fields. The int arithmetic may overflow
            // and wrap, which only changes the hash value.
            int result = this.initialDelay;
            result = result * 31 + Float.floatToIntBits(this.multiplier);
            result = result * 31 + this.maxDelay;
            return result;
        }
    }

    /**
     * Has no equals override, so two Disabled values are equal only if they are the same object;
     * use the shared instance.
     */
    final class Disabled implements BackoffPolicy {

        @NotNull
        public static final BackoffPolicy.Disabled instance = new BackoffPolicy.Disabled();
    }
}
