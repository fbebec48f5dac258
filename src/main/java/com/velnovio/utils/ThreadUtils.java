/*
 * Provides three shared execution targets: a lazily built cached thread pool, a lazily started
 * background looper thread that runs posted tasks one at a time in posting order, and a handler on
 * the main looper. Callers hand Runnables to the static helpers, which create the pool or serial
 * thread on first use.
 */
package com.velnovio.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    /**
     * volatile with the synchronized double check builds only one instance and lets other threads
     * see it fully constructed.
     */
    private static volatile ThreadPoolExecutor cachedExecutor;
    private static volatile Handler serialHandler;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public final static ThreadPoolExecutor getCachedExecutor() {
        if (cachedExecutor == null) {
            synchronized (ThreadUtils.class) {
                if (cachedExecutor == null) {
                    ThreadFactory threadFactory = new ThreadFactory() {
                        // Names pool threads from 1 upward, e.g. "pxx_pool #1", then "pxx_pool
                        // #2".
                        private final AtomicInteger counter = new AtomicInteger(1);
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "pxx_pool #" + counter.getAndIncrement());
                        }
                    };
                    // The cast holds because newCachedThreadPool returns a ThreadPoolExecutor,
                    // which creates threads on demand and reuses idle ones.
                    cachedExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(threadFactory);
                }
            }
        }
        return cachedExecutor;
    }

    public final static Handler getSerialHandler() {
        if (serialHandler == null) {
            synchronized (ThreadUtils.class) {
                if (serialHandler == null) {
                    HandlerThread serialLooperThread = new HandlerThread("serial-looper");
                    // The thread must be started before getLooper, which blocks until its looper
                    // exists.
                    serialLooperThread.start();
                    serialHandler = new Handler(serialLooperThread.getLooper());
                }
            }
        }
        return serialHandler;
    }

    public static RunnableFuture submit2(Runnable r) {
        // submit returns a FutureTask, which is a RunnableFuture, so this cast holds.
        return (RunnableFuture) getCachedExecutor().submit(r);
    }


    public static void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void postToMainThreadDelayed(Runnable r, long delay) {
        // delay is in milliseconds.
        mainHandler.postDelayed(r, delay);
    }

    public static void postToSerialThread(Runnable r) {
        getSerialHandler().post(r);
    }

}
