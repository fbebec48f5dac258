package com.velnovio.proxy;

import android.content.Context;

/**
 * Host-side session hooks, token and user lookup, activity launching and context access.
 */
public interface HostEnvironment {
    void onSessionStart();

    String getToken();

    /**
     * The logOff flag is passed through to the implementation.
     */
    String getSessionId(boolean logOff);

    void openActivity(Class aClass);
    Context getContext();
    String getUserId();

    void onSessionEnd();
}
