/*
 * Mutable record of one log call, filled when it is queued and cleared before it is pooled for
 * reuse.
 */
package com.jalnelia.aclass.log;

public class LogEntry {
    String tag;
    String message;
    long threadId;
    long timeMillis;
    String threadName;

    LogEntry() {
    }

    /**
     * Drops string references so that a pooled entry keeps nothing alive.
     */
    void clear() {
        this.tag = null;
        this.message = null;
        this.threadId = 0;
        this.timeMillis = 0;
        this.threadName = null;
    }

    void fill(long timeMillis, String tag, String msg, long threadId, String threadName) {
        this.timeMillis = timeMillis;
        this.tag = tag;
        this.message = msg;
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
