/*
 * withPrefix decides whether the built name starts with a prefix; the URL and courseware name are
 * its inputs.
 */
package com.velnovio.proxy;

/**
 * Builds the local file name for a downloaded courseware file.
 */
public interface FileNameProvider {
    String buildFileName(String realUrl, String cwName, boolean withPrefix);
}
