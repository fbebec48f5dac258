/*
 * Creates unstarted threads whose names carry a sequence number, optionally with a caller tag. The
 * static helpers go through the shared DEFAULT instance, so their threads draw from one counter.
 */
package com.jalnelia.aclass.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link ThreadFactory} that names each thread with an increasing counter.
 */
public class AppThreadFactory implements ThreadFactory {

    /**
     * Starts at 1 and is shared by both naming methods. On one instance, newThread followed by
     * newThreadWithTag(r, "io") yields "app_thread #1" and then "app_thread #io:2".
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public static AppThreadFactory  DEFAULT = new AppThreadFactory();

    public static Thread createThread(Runnable r) {
        return DEFAULT.newThread(r);
    }

    public static Thread createThreadWithTag(Runnable r, String tag) {
        return DEFAULT.newThreadWithTag(r, tag);
    }

    public Thread newThreadWithTag(@NonNull Runnable r, String tag) {
        return new Thread(r, "app_thread #" + tag + ":" + threadCounter.getAndIncrement());
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        return new Thread(r, "app_thread #" + threadCounter.getAndIncrement());
    }
}
