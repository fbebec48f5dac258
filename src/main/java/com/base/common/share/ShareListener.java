/*
 * Receives share events: a start, a URL, and whether the share finished successfully.
 */
package com.base.common.share;

public interface ShareListener {
    void onStart();
    void onUrl(String url);
    void onFinished(boolean success);
}
