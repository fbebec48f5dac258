/*
 * Holds the target API level as a mutable static value.
 */
package com.velnovio.utils;

public class VersionConfig {
    /*
     * android目标API版本，android 11需要targetSdk=30
     */
    public static int targetSdk = 29;
}
