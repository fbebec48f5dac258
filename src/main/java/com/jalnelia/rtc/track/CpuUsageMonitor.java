/*
 * Samples system-wide and own-process CPU tick counters from procfs and writes the change since
 * the previous sample into a label map as whole percentages. The two stat files are opened on the
 * first call, rewound on later calls and released by close(). The first successful call only
 * stores a baseline. Each later call puts "cpu" and "app_cpu" and moves the baseline forward.
 */
package com.jalnelia.rtc.track;

import com.jalnelia.rtc.IoUtils;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class CpuUsageMonitor {
    private RandomAccessFile systemStatFile;
    private RandomAccessFile appStatFile;

    private Long lastTotalCpu;
    private Long lastActiveSysCpu;
    private Long lastAppCpu;

    public void close() {
        IoUtils.closeQuietly(systemStatFile);
        IoUtils.closeQuietly(appStatFile);
    }

    public void updateCpuUsage(java.util.Map<String, Object> labels) {
        if (labels == null) {
            return;
        }
        try {
            // Reopens both files whenever either is still null, for example after a missing file
            // on an earlier call; that failure is swallowed and labels is left untouched.
            if (systemStatFile != null && appStatFile != null) {
                systemStatFile.seek(0);
                appStatFile.seek(0);
            } else {
                systemStatFile = new RandomAccessFile("/proc/stat", "r");
                appStatFile = new RandomAccessFile("/proc/self/stat", "r");
            }

            String sysCpu = systemStatFile.readLine();
            String appCpu = appStatFile.readLine();

            // Index 0 of the first /proc/stat line is the cpu label, which is why the system
            // counters start at index 1.
            String[] sysCpuArr = sysCpu.split("\\s+");
            String[] appCpuArr = appCpu.split("\\s+");

            //user + nice + system + idle + iowait + irq + softirq
            long sysUser = Long.parseLong(sysCpuArr[1]);
            long sysNice = Long.parseLong(sysCpuArr[2]);
            long sysSystem = Long.parseLong(sysCpuArr[3]);
            long sysIdle = Long.parseLong(sysCpuArr[4]);
            long sysIoWait = Long.parseLong(sysCpuArr[5]);
            long sysIrq = Long.parseLong(sysCpuArr[6]);
            long sysSoftIrq = Long.parseLong(sysCpuArr[7]);

            long sysActiveCpu = sysUser + sysNice + sysSystem;
            long totalCpu = sysActiveCpu + sysIdle + sysIoWait + sysIrq + sysSoftIrq;

            long appUser = Long.parseLong(appCpuArr[13]);
            long appSystem = Long.parseLong(appCpuArr[14]);
            long appStartTime = Long.parseLong(appCpuArr[15]);
            long appBuliue = Long.parseLong(appCpuArr[16]);

            long appTotalCpu = appUser + appSystem + appStartTime + appBuliue;

            if (lastTotalCpu == null && lastAppCpu == null) {
                lastTotalCpu = totalCpu;
                lastAppCpu = appTotalCpu;
                lastActiveSysCpu = sysActiveCpu;
            } else {
                double diff = sysActiveCpu - lastActiveSysCpu;
                double diffAll = totalCpu - lastTotalCpu;
                double diffApp = appTotalCpu - lastAppCpu;

                // Example: active ticks +30, total +200 and process +10 give 15.0 and 5.0, stored
                // as "15" and "5"; adding 0.5 before the int cast rounds 14.6 up to 15. If no
                // ticks moved at all, 0/0 yields NaN and the cast stores "0".
                double sysRate = (diff / diffAll) * 100;
                double appRate = (diffApp / diffAll) * 100;
                labels.put("cpu", String.valueOf((int) (sysRate + 0.5)));
                labels.put("app_cpu", String.valueOf((int) (appRate + 0.5)));

                lastTotalCpu = totalCpu;
                lastActiveSysCpu = sysActiveCpu;
                lastAppCpu = appTotalCpu;
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
