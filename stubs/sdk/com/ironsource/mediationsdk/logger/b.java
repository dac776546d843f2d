// Stand-in for the ironSource SDK (not the real SDK): the SDK's log sink class (named "b" in the
// shipped SDK), which hands each SDK log line at or above its level to a listener.
package com.ironsource.mediationsdk.logger;

public class b {

    public enum Tag {
        API
    }

    public interface Listener {
        void onLog(Tag tag, String message, int level);
    }

    private final Listener listener;
    private final int level;

    public b(Listener listener, int level) {
        this.listener = listener;
        this.level = level;
    }

    void log(Tag tag, String message, int lineLevel) {
        if (lineLevel >= level) {
            listener.onLog(tag, message, lineLevel);
        }
    }
}
