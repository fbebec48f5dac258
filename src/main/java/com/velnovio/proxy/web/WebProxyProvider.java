/*
 * As with Android's own onKeyUp, true means the fragment consumed the key and the activity should
 * not handle it.
 */
package com.velnovio.proxy.web;

import android.view.KeyEvent;

/**
 * A fragment hosting a web page; the host activity passes key-up events to it first (back goes back in the page).
 */
public interface WebProxyProvider {
    boolean onKeyUp(int keyCode, KeyEvent event);
}
