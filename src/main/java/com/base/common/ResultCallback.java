/*
 * Handler that takes params, a method argument and an UploadCallback and gives back a boolean
 * result.
 */
package com.base.common;

public interface ResultCallback {
    boolean handle(String params, int method_args, UploadCallback listener);
}
