/*
 * Callback that delivers a typed result together with a success flag.
 */
package com.velnovio.cloud.listener;

public interface ResultListener<T> {
    void onResult(T result, boolean success);
}
