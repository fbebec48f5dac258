/*
 * Builds a DebugLogger whose info, debug and error calls go straight to android.util.Log at the
 * matching level, keeping the caller's tag and message unchanged.
 */
package com;

import android.util.Log;

import com.velnovio.proxy.DebugLogger;

/**
 * The SDK module's services, registered through Pxx$$ServiceProvider1189810252$$Proxy.
 */
public class SdkAppLike {

    public static DebugLogger createDebugLogger() {
        // Each call makes a new, stateless logger.
        return new DebugLogger() {
            @Override
            public void logInfo(String tag, String msg) {
                Log.i(tag, msg);
            }

            @Override
            public void logDebug(String tag, String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void logError(String tag, String msg) {
                Log.e(tag, msg);
            }
        };
    }
}
