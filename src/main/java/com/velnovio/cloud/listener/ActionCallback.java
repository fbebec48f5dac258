/*
 * Callback that reports only whether an operation succeeded or failed.
 */
package com.velnovio.cloud.listener;

public interface ActionCallback {
    void onSuccess();
    void onFailure();
}
