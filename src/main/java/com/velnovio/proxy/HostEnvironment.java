package com.velnovio.proxy;

import android.content.Context;

/**
 * Host-side session hooks, app version, channel and package, activity finishing and context access.
 */
public interface HostEnvironment {
    void onSessionStart();

    String appVersionName(boolean format);

    String getChannelId();

    String getAppPackageName();

    void openActivity(Class aClass);
    Context getContext();

    void onSessionEnd();
}
