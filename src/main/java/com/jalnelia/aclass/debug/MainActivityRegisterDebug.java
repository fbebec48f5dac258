/*
 * Registers debug actions for MainActivity. They read diagnostics, open test pages and a file
 * picker, write sample log and crash files, and deliberately use up threads or heap to test crash
 * handling. Each action is a DebugCall keyed by its label. The file-writing and stress actions run
 * on threads from AppThreadFactory, so they stay off the main thread.
 */
package com.jalnelia.aclass.debug;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.activity.ComponentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.LoadPlaybackActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.log.LogFile;
import com.jalnelia.aclass.utils.DiagnosticsUtil;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.AppThreadFactory;
import com.lei.core.annotation.DebugTarget;
import com.lei.core.DebugEntry;
import com.lei.core.DebugCall;
import com.lei.core.DebugRegister;
import com.velnovio.lifecycle.api.LifecycleProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@DebugTarget(target = MainActivity.class)
public class MainActivityRegisterDebug implements DebugRegister {
    /**
     * Keeps every buffer heapOom allocates reachable, so the garbage collector cannot free them
     * and heap use only grows.
     */
    static List<byte[]> list = new ArrayList<>();

    /**
     * Starts one thread every 10 ms, and each thread sleeps 10 s. That keeps roughly 1000 threads
     * alive at once, and the full 100000 iterations take at least 1000 s.
     */
    private void crash() {
        for (int i = 0; i < 100000; i++) {
            AppThreadFactory.createThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds up to 10 KiB per millisecond, at most about 10 MB per second, and logs the available
     * heap after each step. The loop has no exit.
     */
    private void heapOom() {
        AppThreadFactory.createThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    byte[] bytes = new byte[10 * 1024];
                    list.add(bytes);
                    Log.e("SystemInfoTrace", "HeapInfo: " + DiagnosticsUtil.getHeapStats().get("heap->availMem"));
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Writes the key=value lines of mInfo, followed by the stack trace of ex and of each cause in
     * its chain, into one text file.
     */
    private String saveCrashInfo2File(Date date, Throwable ex) {
        Map<String, Object> mInfo = new HashMap<>();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : mInfo.entrySet()) {
            String key = entry.getKey();
            String value = (String) entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = date.getTime();
            String time = dateFormat.format(date);
            // Name shape: "crash-" + time in yyyy-MM-dd-HH-mm-ss + "-" + epoch milliseconds +
            // ".log", so two reports made in the same second still differ.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            // The file is written only when external storage is mounted, but the name is returned
            // either way. null is returned only when writing throws.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = FileUtils.getPdfDir();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Creates dir/path if it is missing, then fills it with a fixed test string. FileWriter
     * without append truncates any existing content.
     */
    void createLog(String dir, String path) {
        File file = new File(dir, path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter out = null;
        try {
            out = new FileWriter(file);
            out.write("testtesttesttesttesttesttesttesttesttesttesttesttesttesttesttesttesttest");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    void normalLog(int year, int month, int day) {
        // The deprecated Date constructor adds 1900 to year and takes a zero-based month.
        // Random.nextInt bounds give an hour of 0–10 and a minute of 0–58. close runs in finally
        // even when open or write fails.
        LogFile file = LogFile.create(new File(FileUtils.getAppDataDir()), new Date(year, month, day, new Random().nextInt(11), new Random().nextInt(59)).getTime(), 1L);
        try {
            file.open();
            file.write(new String("testetetstetstetaststsetsetsetsetest").getBytes());
            file.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerDebug(Map<String, DebugEntry> widget) {
        // The diagnostics result is not used by this entry.
        widget.put("fdInfo", (DebugCall) () -> DiagnosticsUtil.getFdStats());
        widget.put("云盘", (DebugCall) () -> SingleFragmentActivity.startFragment(YKApplication.getInstance().getMainActivity(), "/pxx/TEST"));
        widget.put("proxy test", (DebugCall) () -> LifecycleProxy.install(YKApplication.getInstance()));
        widget.put("file picker", (DebugCall) () -> {
            new com.leon.lfilepickerlibrary.LFilePicker().withActivity(YKApplication.getInstance().getMainActivity()).withRequestCode(123).withTitle("文件选择").withStartPath(FileUtils.getRootDir()).start();
        });
        widget.put("threadInfo", (DebugCall) () -> DiagnosticsUtil.getThreadStats());
        // getHeapStats runs twice; only the "heap->availMem" value from the second call is logged.
        widget.put("HeapInfo", (DebugCall) () -> {
            DiagnosticsUtil.getHeapStats();
            Log.e("SystemInfoTrace", "HeapInfo: " + DiagnosticsUtil.getHeapStats().get("heap->availMem"));
        });
        // The outer thread only calls crash(), which then creates the many sleeping threads
        // itself.
        widget.put("create_thread crash", (DebugCall) () -> AppThreadFactory.createThread(new Runnable() {
            @Override
            public void run() {
                crash();
            }
        }).start());
        widget.put("heap oom crash", (DebugCall) () -> AppThreadFactory.createThread(new Runnable() {
            @Override
            public void run() {
                heapOom();
            }
        }).start());
        // Starts LoadPlaybackActivity with fixed recording details and request code 1007. Any
        // exception from building or starting it is printed and ignored.
        widget.put("crash pdf", (DebugCall) () -> {
            try {
                ComponentActivity mainActivity = YKApplication.getInstance().getMainActivity();
                Intent intent = new Intent(mainActivity, LoadPlaybackActivity.class);
                intent.putExtra("recordUrl", "https://files.classroom.example/20211106/b2ca712bbd4b52efe1f54fa8febe8408/classIn/0/2021110522000100002415/2021110522000100002415.rec");
                intent.putExtra("courseId", "2021110522000100002415");
                intent.putExtra("courseName", "示例网校七年级数学一小时视频课李明11.6");
                intent.putExtra("teacher_uid", 70687674);
                intent.putExtra("course_time", 1636162200);
                intent.putExtra("board", 0);
                mainActivity.startActivityForResult(intent, 1007);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        widget.put("create log", (DebugCall) () -> AppThreadFactory.createThread(new Runnable() {
            @Override
            public void run() {
                // Both files go in the external cache directory with fixed names, and each is
                // filled by createLog.
                createLog(FileUtils.getExternalCacheDir(), "course_2021110122000100002415_" + 1 + ".txt");
                createLog(FileUtils.getExternalCacheDir(), "course_2021102922000100002415_" + 1 + ".txt");
            }
        }).start());
        widget.put("create crash log", (DebugCall) () -> AppThreadFactory.createThread(new Runnable() {
            @Override
            public void run() {
                saveCrashInfo2File(new Date(), new Exception("test 11 01"));
                // The second report uses a fixed year and month with a random hour and minute, so
                // its file name differs from the first.
                saveCrashInfo2File(new Date(121, 9, 22, new Random().nextInt(11), new Random().nextInt(59)), new Exception("test 10 22"));
            }
        }).start());
        widget.put("create normal log", (DebugCall) () -> AppThreadFactory.createThread(new Runnable() {
            @Override
            public void run() {
                // Writes five log files for different year, month and day arguments, each with a
                // random hour and minute.
                normalLog(120, 11, 20);
                normalLog(121, 9, 20);
                normalLog(121, 10, 9);
                normalLog(122, 9, 9);
                normalLog(122, 11, 20);
            }
        }).start());
        // Unlike the CourseActivity logout, this one only opens the SMS login page and does not
        // end the course session.
        widget.put("logout", (DebugCall) () -> ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation());
    }

}
