/*
 * Declares the callback that passes a request code, params and method to the H5 page, plus a
 * helper for calls that leave method at its default.
 */
package com.base.common.web;

public interface JsCallback {
  void onCallH5(
    int requestCode, String params,
    String method
  );

  final class DefaultImpls {
    // defaultBit 的第 3 位表示 method 取默认值 ""
    public static void onCallH5(
      JsCallback jsCallback,
      int requestCode,
      String params,
      String method,
      int defaultBit, Object obj) {
      // A non-null obj is rejected with UnsupportedOperationException before method is touched.
      if (obj != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onCallH5");
      }
      // Example: defaultBit 4 or 5 resets method to its default, while 3 keeps the caller's
      // method.
      if ((defaultBit & 4) != 0) {
        method = "";
      }
      jsCallback.onCallH5(requestCode, params, method);
    }
  }
}
