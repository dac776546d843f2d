/*
 * Refresh settings in three forms. Milliseconds carries refresh and delay durations, while
 * Disabled and Manual are shared instances with no data.
 */
package com.drabenex.xmediator.core.domain.banner;

import org.jetbrains.annotations.NotNull;

public abstract class RefreshInterval {
    /**
     * Both durations are stored unchecked, and equality requires both longs to match.
     */
    public static final class Milliseconds extends RefreshInterval {
        public final long refreshMillis;
        public final long delayMillis;

        public Milliseconds(long refreshMillis, long delayMillis) {
            this.refreshMillis = refreshMillis;
            this.delayMillis = delayMillis;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Milliseconds)) {
                return false;
            } else {
                Milliseconds interval = (Milliseconds)other;
                if (this.refreshMillis != interval.refreshMillis) {
                    return false;
                } else {
                    return this.delayMillis == interval.delayMillis;
                }
            }
        }

        @Override
        public final int hashCode() {
            int refreshHash = Long.hashCode(this.refreshMillis);
            // Example: refresh 30000 and delay 0 give 30000 * 31 + 0 = 930000.
            return refreshHash * 31 + Long.hashCode(this.delayMillis);
        }

        @Override
        @NotNull
        public final String toString() {
            // The labels are shortened to refresh and delay, not the field names.
            return "Milliseconds(refresh=" + this.refreshMillis + ", delay=" + this.delayMillis + ")";
        }
    }

    /**
     * Disabled does not override equals, so comparisons use identity; use INSTANCE rather than new
     * objects, because a fresh Disabled never equals it. The same holds for Manual.
     */
    public static final class Disabled extends RefreshInterval {
        @NotNull
        public static final Disabled INSTANCE = new Disabled();
    }

    public static final class Manual extends RefreshInterval {
        @NotNull
        public static final Manual INSTANCE = new Manual();
    }
}
