/*
 * Nothing here enforces calling attach before appInit; LifecycleProxy.install keeps that order and
 * ignores appInit's int result.
 */
package com.velnovio.lifecycle.api;

import android.content.Context;

/**
 * An initializer the lifecycle processor generates a proxy for (Pxx$$...AppInit$$Proxy): attach gets the application
 * context first, then appInit runs it.
 */
public interface AppInit {

    int appInit();

    void attach(Context context);
}
