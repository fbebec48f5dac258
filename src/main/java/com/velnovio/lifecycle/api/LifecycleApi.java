/*
 * A one-shot guard around LifecycleProxy.install, held under the class lock so that concurrent
 * callers cannot both install.
 */
package com.velnovio.lifecycle.api;

import android.app.Application;

/**
 * Entry point the Application calls once in onCreate, before the services are read.
 */
public class LifecycleApi {

    /**
     * Guarded by the synchronized static init, so reads and writes both happen under the class
     * lock.
     */
    private static boolean sInitialized;

    public static synchronized void init(Application application) {
        if (sInitialized) {
            return;
        }
        // Set before install runs, so if install throws, later calls return at once and do not
        // retry it.
        sInitialized = true;
        LifecycleProxy.install(application);
    }
}
