package games.my.mrgs.internal.integration;

import androidx.annotation.RestrictTo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Core part of the integration check: counts the purchases reported to MRGS.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CoreDiagnostic {

    private final AtomicInteger purchases = new AtomicInteger();

    private CoreDiagnostic() {
    }

    public void addPurchase() {
        purchases.incrementAndGet();
    }
}
