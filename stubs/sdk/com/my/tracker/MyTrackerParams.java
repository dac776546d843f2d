/*
 * Stand-in for the MyTracker SDK's tracker params. NOT the real SDK: only the members this tree
 * calls.
 */
package com.my.tracker;

public final class MyTrackerParams {

    private volatile String customUserId;

    MyTrackerParams() {
    }

    public MyTrackerParams setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public String getCustomUserId() {
        return customUserId;
    }
}
