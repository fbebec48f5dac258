/*
 * Same shape as CwCmdListener, for the other url scheme.
 */
package com.base.common.web.listener;

/**
 * Receives the page's "xbj_ppt://" urls.
 */
public interface PptUrlListener {
    void onPptUrl(String url);
}
