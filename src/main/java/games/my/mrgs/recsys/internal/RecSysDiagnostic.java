package games.my.mrgs.recsys.internal;

import androidx.annotation.RestrictTo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Recommendations part of the integration check: counts the events tracked.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class RecSysDiagnostic {

    private final AtomicInteger trackedEvents = new AtomicInteger();

    private RecSysDiagnostic() {
    }

    void eventTracked() {
        trackedEvents.incrementAndGet();
    }
}
