// Stand-in for the ironSource SDK (not the real SDK): the SDK's logger, passing each log line of
// the stand-in SDK to the sinks added to it.
package com.ironsource.mediationsdk.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSourceLoggerManager {

    private static final IronSourceLoggerManager LOGGER = new IronSourceLoggerManager();

    private final List<b> sinks = new CopyOnWriteArrayList<>();

    public static IronSourceLoggerManager getLogger() {
        return LOGGER;
    }

    public void addLogger(b sink) {
        sinks.add(sink);
    }

    public void log(b.Tag tag, String message, int level) {
        for (b sink : sinks) {
            sink.log(tag, message, level);
        }
    }
}
