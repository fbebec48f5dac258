/*
 * One method taking the url as a String; no result is returned.
 */
package com.base.common.web.listener;

/**
 * Receives the page's "xbj_cw_cmd://" urls.
 */
public interface CwCmdListener {
    void onCwCmd(String url);
}
