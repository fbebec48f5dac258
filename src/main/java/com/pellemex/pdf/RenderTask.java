/*
 * A task runs at most once. execute sets started, queues the job on a shared worker and posts the
 * result to the main thread. released is checked before the job runs and again before
 * onPostExecute, so a release at any point drops the result.
 */
package com.pellemex.pdf;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a RenderJob once on a background thread and hands its result to onPostExecute on the UI
 * thread. A released task drops its result; extras carry caller data such as the strip's rect.
 */
public class RenderTask<Params, Result> {

    /**
     * One thread serves every RenderTask, so jobs run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RenderJob<Params, Result> job;
    private final Map<String, Object> extras = new HashMap<>();
    private volatile boolean started;
    /**
     * Volatile, so a release on the main thread is seen by the worker and by the posted callback.
     */
    private volatile boolean released;

    public RenderTask(RenderJob<Params, Result> job) {
        this.job = job;
    }

    public void execute(final Params... params) {
        // A second execute, or an execute after release, returns here without queueing anything.
        if (!isActive()) {
            return;
        }
        started = true;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                final Result result = job.execute(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops a running job and drops its result; the task cannot run again.
     */
    public void release() {
        released = true;
        // Runs on the caller's thread, so it may reach the job while the job's execute is still
        // running on the worker.
        job.release();
    }

    /**
     * True while the task has neither run nor been released.
     */
    public boolean isActive() {
        return !started && !released;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void onPostExecute(Result result) {
    }
}
