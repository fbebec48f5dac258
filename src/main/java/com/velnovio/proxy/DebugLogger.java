/*
 * Contract for logging info, debug and error messages under a tag.
 */
package com.velnovio.proxy;

public interface DebugLogger {
    void logInfo(String tag, String msg);
    void logDebug(String tag, String msg);
    void logError(String tag, String msg);
}
