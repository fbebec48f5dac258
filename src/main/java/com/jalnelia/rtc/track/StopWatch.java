/*
 * A per-thread timer: start() stores System.nanoTime(), and elapsed converts the time since then
 * to the requested unit.
 */
package com.jalnelia.rtc.track;

import java.util.concurrent.TimeUnit;

public class StopWatch {

    static ThreadLocal<Long> startNanos = new ThreadLocal<Long>();

    public static long elapsedMillis() {
        return elapsed(TimeUnit.MILLISECONDS);
    }

    public static long elapsed(TimeUnit target) {
        // Before start() on this thread, get() returns null and unboxing it throws
        // NullPointerException.
        long startNano = startNanos.get();
        long nowNano = System.nanoTime();
        return target.convert(nowNano - startNano, TimeUnit.NANOSECONDS);
    }

    public static void start() {
        startNanos.set(System.nanoTime());
    }
}
