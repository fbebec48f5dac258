/*
 * Single-method callback that reports a boolean result, passed as a cancel flag.
 */
package com.jalnelia.aclass.fragment;

public interface BooleanCallback {
    void onResult(boolean isCancel);
}
