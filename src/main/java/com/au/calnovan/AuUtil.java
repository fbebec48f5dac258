/*
 * Declares one native method and a static method that logs a string under the jnicrash tag and
 * reports it to CrashReporter; logLoaded writes a debug line when called.
 */
package com.au.calnovan;

import com.jalnelia.aclass.utils.CrashReporter;
import com.jalnelia.rtc.DontProguard;
import com.drariza.rtc.pellemex.RecorderLog;

public class AuUtil {
    public native void fun_7d9aac36d3ee461dae6c8fcd9b62ac7d(int i);

    public static void logLoaded(){
        RecorderLog.logDebug("dev", "au util loaded");
    }

    @DontProguard
    static void fun_8501948e333b47b095c5b21d8370c121(String str) {
        RecorderLog.logError("jnicrash", str);
        CrashReporter.getInstance().report(str);
    }
}
