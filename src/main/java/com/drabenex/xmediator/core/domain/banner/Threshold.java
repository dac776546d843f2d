/*
 * Two kinds of threshold value: Percentage holds a float and Points holds a long. Each compares
 * and hashes by its single field.
 */
package com.drabenex.xmediator.core.domain.banner;

import org.jetbrains.annotations.NotNull;

public abstract class Threshold {
    public static final class Percentage extends Threshold {
        public final float value;

        public Percentage(float value) {
            this.value = value;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Percentage)) {
                return false;
            } else {
                Percentage percentage = (Percentage)other;
                // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f,
                // unlike ==, which keeps equals consistent with hashCode.
                return Float.compare(this.value, percentage.value) == 0;
            }
        }

        @Override
        public final int hashCode() {
            // floatToIntBits gives the same bits for every NaN and distinct bits for 0.0f and
            // -0.0f, matching Float.compare in equals.
            return Float.floatToIntBits(this.value);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Percentage(value=" + this.value + ")";
        }
    }

    public static final class Points extends Threshold {
        public final long points;

        public Points(long points) {
            this.points = points;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Points)) {
                return false;
            } else {
                Points threshold = (Points)other;
                return this.points == threshold.points;
            }
        }

        @Override
        public final int hashCode() {
            // Long.hashCode XORs the high and low 32 bits, so small non-negative values hash to
            // themselves: 5 hashes to 5.
            return Long.hashCode(this.points);
        }

        @Override
        @NotNull
        public final String toString() {
            // The label says value, not points: Points(5) prints Points(value=5).
            return "Points(value=" + this.points + ")";
        }
    }
}
