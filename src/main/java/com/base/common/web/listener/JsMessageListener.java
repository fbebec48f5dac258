/*
 * The callback lets the listener answer the page; context is the host context WebViewController
 * was set up with.
 */
package com.base.common.web.listener;

import android.content.Context;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Receives the messages a page sends through the JS bridge.
 */
public interface JsMessageListener {
    void onMessage(String message, CallBackFunction callback, Context context);
}
