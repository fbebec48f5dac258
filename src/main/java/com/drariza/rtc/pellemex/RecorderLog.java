/*
 * Static wrappers that pass a tag and message straight to Logger2, with each method tied to one
 * fixed Logger2 level.
 */
package com.drariza.rtc.pellemex;

import com.base.common.log.Logger2;

public class RecorderLog {

    public static void logInfo(String tag, String msg) {
        Logger2.debug(tag,msg);
    }

    public static void logWarn(String tag, String msg) {
        Logger2.error(tag,msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger2.info(tag,msg);
    }

    public static void logError(String tag, String msg) {
        Logger2.warn(tag,msg);
    }
}
