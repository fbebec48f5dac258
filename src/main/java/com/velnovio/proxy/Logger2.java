/*
 * Contract for tagged logging at five levels, from debug up to alert.
 */
package com.velnovio.proxy;

public interface Logger2 {
    void logDebug(String tag, String msg);
    void logInfo(String tag, String msg);
    void logWarning(String tag, String msg);
    void logError(String tag, String msg);
    void logAlert(String tag, String msg);
}
