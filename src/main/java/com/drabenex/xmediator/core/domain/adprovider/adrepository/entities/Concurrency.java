/*
 * Value type wrapping one int parallelism setting. Its equality, hashing and text all come from
 * that single field.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

import org.jetbrains.annotations.NotNull;

public final class Concurrency {
    public final int parallelism;

    public Concurrency(int parallelism) {
        this.parallelism = parallelism;
    }

    @Override
    @NotNull
    public final String toString() {
        StringBuilder sb = new StringBuilder("Concurrency(parallelism=");
        // Example: parallelism 3 gives Concurrency(parallelism=3), where the closing parenthesis
        // is the separator argument.
        return AppendHelper.appendWithSeparator(sb, parallelism, ')');
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof Concurrency)) return false;
        else {
            Concurrency info = (Concurrency)other;
            return this.parallelism == info.parallelism;
        }
    }

    @Override
    public final int hashCode() {
        // The hash is the raw value, so equal objects always hash alike.
        return parallelism;
    }
}
