/*
 * LifecycleProxy.install sorts hooks ascending by getPriority, so smaller numbers run earlier, and
 * a stable sort keeps equal priorities in array order.
 */
package com.velnovio.lifecycle.api;

import android.content.Context;

/**
 * A module's hook into application start; LifecycleProxy calls onCreate on each one, lower priority first.
 */
public interface AppLifecycle {

    void onCreate(Context app);

    int getPriority();
}
