/*
 * Reads /proc files and runtime counters for the stats. Each reader fails soft and returns a
 * fallback (Build.HARDWARE or -1) instead of throwing.
 */
package com.jalnelia.rtc;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts the RTC SDK puts into its stats: CPU model, total memory and this process's memory
 * use (both in MB).
 */
public class DeviceInfo {

    /**
     * The "Hardware" line of /proc/cpuinfo, or Build.HARDWARE when the file has none.
     */
    public static String getCpuModel() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with "Hardware" wins, and its value is the text after
                // the first colon, trimmed, so "Hardware\t: XYZ" gives "XYZ". A matching line
                // without a colon is skipped and the scan goes on.
                if (line.startsWith("Hardware")) {
                    int idx = line.indexOf(':');
                    if (idx >= 0) {
                        return line.substring(idx + 1).trim();
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on every path, including the early return inside the loop, so the file is
            // always closed.
            IoUtils.closeQuietly(reader);
        }
        return Build.HARDWARE;
    }

    /**
     * MemTotal of /proc/meminfo in MB, or -1 when it cannot be read.
     */
    public static long getMemoryCapacity() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal")) {
                    // MemTotal is given in kB. Removing every non-digit leaves only the number, so
                    // "MemTotal: 3887412 kB" becomes 3887412, which divides to 3796 MB.
                    String digits = line.replaceAll("[^0-9]", "");
                    return Long.parseLong(digits) / 1024L;
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return -1;
    }

    /**
     * Memory used by this process's Java heap and native heap, in MB.
     */
    public static long getMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        // Java heap in use is the allocated heap minus its free part. Native heap bytes are added,
        // and the sum is truncated to whole MB, so 40 MB plus 25.5 MB gives 65.
        long javaUsed = runtime.totalMemory() - runtime.freeMemory();
        long nativeUsed = android.os.Debug.getNativeHeapAllocatedSize();
        return (javaUsed + nativeUsed) / (1024L * 1024L);
    }
}
