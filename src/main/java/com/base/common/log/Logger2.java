/*
 * Sends each message to an optional LogListener and to Android's Log. info and debug reach Log
 * only while enabled is true, but warn and error always reach it, and the listener is called
 * whatever enabled is.
 */
package com.base.common.log;

import android.util.Log;

public class Logger2 {
  public interface LogListener {
    void i(String tag, String msg);
    void w(String tag, String msg);
    void e(String tag, String msg);
    void d(String tag, String msg);
  }

  /**
   * Replaced through setListener, and setting it to null stops forwarding.
   */
  private static LogListener listener;

  public static void setListener(LogListener listener) {
    Logger2.listener = listener;
  }

  public static boolean enabled = true;

  public static void info(String tag, String msg) {
    // Copying the listener into a local means the null check and the call use the same reference,
    // even if setListener runs between them.
    LogListener ll = listener;
    if (ll != null)
      ll.i(tag, msg);
    if (enabled)
      Log.i(tag, msg);
  }

  public static void warn(String tag, String msg) {
    LogListener ll = listener;
    if (ll != null)
      ll.w(tag, msg);
    Log.w(tag, msg);
  }

  public static void error(String tag, String msg) {
    LogListener ll = listener;
    if (ll != null)
      ll.e(tag, msg);
    Log.e(tag, msg);
  }

  public static void debug(String tag, String msg) {
    LogListener ll = listener;
    if (ll != null)
      ll.d(tag, msg);
    if (enabled)
      Log.d(tag, msg);
  }
}
