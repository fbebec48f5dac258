/*
 * Gathers a snapshot of the process's resource use as string maps: open file descriptors grouped
 * by link target from /proc, live threads with their stacks, and memory figures from
 * ActivityManager, plus raw /proc status and smaps text. Small parsers turn status key-value lines
 * into numbers. logTraceStart collects these and writes a one-line summary and the raw status to
 * the error log under "traceStart".
 */
package com.jalnelia.aclass.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelia.aclass.YKApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiagnosticsUtil {


    private static ConcurrentLinkedQueue<TraceInfo> traceQueue = new ConcurrentLinkedQueue<>();
    public static void reserved(){};
    /**
     * Substrings that group descriptor link targets. The first matching prefix wins, and the
     * result map lists them in this order after the total.
     */
    private static final String[]  FD_TYPE_PREFIXES = {"anon_inode:[eventpoll]","anon_inode:[eventfd]","pipe:[","socket:[","anon_inode:dmabuf"};

    static long lastTimestamp = 0;

    /**
     * Keys keep insertion order: the total under "totle_fd", then every prefix starting at "0",
     * then other link targets as first seen.
     */
    public  static LinkedHashMap<String,String>  getFdStats(){
        int  mPid = android.os.Process.myPid();
        File fds = new File("/proc/" + mPid + "/fd");

        File[]  files = fds.listFiles();
        int fd_count = files.length;

        LinkedHashMap<String,String>   dataMap =  new LinkedHashMap<>();

        dataMap.put("totle_fd",""+fd_count);

        for(String type: FD_TYPE_PREFIXES){
            dataMap.put( type,"0");
        }


        for(int i = 0; i< fd_count;i++){

            // Os.readlink exists from Lollipop on; below that, every entry is skipped and only the
            // total and zero prefix counts come back.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                continue;
            try {
                // 获取指向列表
                File file = files[i];
                // Each fd entry is a symlink, and its target is matched by substring, so
                // "socket:[12345]" counts under "socket:[". A readlink failure, such as on a
                // descriptor closed after listing, skips only that entry.
                String fds_entity = Os.readlink(file.getAbsolutePath());
                if(TextUtils.isEmpty(fds_entity)){
                    continue;
                }
                boolean is_match = false;
                for(String prefix:FD_TYPE_PREFIXES){
                    if(fds_entity.contains(prefix))
                    {
                        dataMap.put(prefix,""+((Integer.valueOf(dataMap.get(prefix))+1)));
                        is_match = true;
                        break;
                    }
                }
                if(is_match){
                    continue;
                }

                if(dataMap.containsKey(fds_entity)){

                    int value = Integer.valueOf(dataMap.get(fds_entity));
                    dataMap.put(fds_entity,""+(value+1));
                }else{
                    dataMap.put(fds_entity,"0");
                }
            } catch (ErrnoException e) {
                e.printStackTrace();
                continue;
            }
        }
        return  dataMap;
    }

    public static  LinkedHashMap<String,String>  getHeapStats(){
        // Byte counts are divided by 1,000,000, so 2,500,000,000 bytes of available memory appear
        // as "2500". heap_size holds the large memory class as reported, without division.
        ActivityManager   manager = (ActivityManager)YKApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);


        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();

        manager.getMemoryInfo(memoryInfo);
        int memoryClass=manager.getLargeMemoryClass();

        LinkedHashMap<String,String> dataMap =  new LinkedHashMap<>();

        dataMap.put("heap->heap_size",""+memoryClass);
        dataMap.put("heap->availMem",""+(memoryInfo.availMem/1000000));//返回当前系统的可用内存
        dataMap.put("heap->lowMemory",""+memoryInfo.lowMemory);//判断是否是低内存
        dataMap.put("heap->threshold",""+(memoryInfo.threshold/1000000));// 查看内存达到阀值
        dataMap.put("heap->totalMem",""+(memoryInfo.totalMem/1000000));//查看totalMem

        return dataMap;
    }




    /**
     * Returns the leading number of a trimmed value split on single whitespace characters, so "
     * 1234 kB" gives 1234. Empty text, or text with no second token, gives 0.
     */
    public static long parseKbValue(String text){

       if(TextUtils.isEmpty(text)){
           return  0l;
       }
       text = text.trim();
       String[] values = text.split("\\s");
       if(values.length>1){
           return parseLongSafe(values[0]);
       }
       return 0l;
    }

    /**
     * Returns 0 for null, empty or unparsable text such as "12a", printing the exception.
     * Surrounding whitespace is trimmed first.
     */
    public static long parseLongSafe(String text){
        long value = 0l;
        if(TextUtils.isEmpty(text)){
            return  value ;
        }
        text = text.trim();
        try {
            value = Long.valueOf(text);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return value;
    }


    /**
     * Keeps the first and last colon-separated pieces untrimmed, so "VmSize:" followed by a tab
     * and " 1234 kB" maps VmSize to the tab-prefixed text, and "a:b:c" maps a to c. Lines without
     * a colon are dropped, and a repeated key keeps its last line.
     */
    public static Map<String,String> parseKeyValueLines(String content){
        Map<String,String> dataMap =  new HashMap<>();
        if(TextUtils.isEmpty(content)){
            return dataMap;
        }
        String[] lineArray = content.split("\n");
        for(String line:lineArray){
            String[] keyEntity = line.split(":");
            if(keyEntity.length>1){
                dataMap.put(keyEntity[0],keyEntity[keyEntity.length-1]);
            }
        }
        return dataMap;
    }

    public static String    readStatus(){
        int pid = android.os.Process.myPid();
        File status = new File("/proc/"+pid+"/status");
        return FileUtils.readFileToString(status);
    }
    public static String    readSmaps(){
        int pid = android.os.Process.myPid();
        File status = new File("/proc/"+pid+"/smaps");
        return FileUtils.readFileToString(status);
    }
    public static LinkedHashMap<String,String>  getThreadStats(){
        // totle_thread is the size of the single getAllStackTraces snapshot. Each stack is joined
        // frame after frame with no separator.
        Map all_thread = Thread.getAllStackTraces();
        Iterator it = all_thread.keySet().iterator();
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        String previousName = "";
        map.put("totle_thread",""+all_thread.size());
        while (it.hasNext()) {
            Thread thread = (Thread) it.next();
            if( map.containsKey(thread.getName())){
               continue;
            }

            // 当前线程的堆栈记在上一个线程名下
            if(!TextUtils.isEmpty(previousName)){

                StackTraceElement[] elements = (StackTraceElement[]) all_thread.get(thread);
                StringBuffer record = new StringBuffer();

                for(StackTraceElement element:elements){
                    record.append(element.toString());
                }
                String threadStack = record.toString();
                map.put(previousName,threadStack);

            }
            previousName = thread.getName();
        }
        return  map;
    }
    public  static  void  logTraceStart(){
        String statusInfo = readStatus();
        Map<String,String> valueMap = parseKeyValueLines(statusInfo);
        parseLongSafe(valueMap.get("FDSize"));
        parseKbValue(valueMap.get("VmSize"));


        Map<String,String>   fds_stats = getFdStats();
        Map<String,String> thread_stats = getThreadStats();
        Map<String,String> heap_stat = getHeapStats();

        StringBuffer buffer = new StringBuffer();

        buffer.append("fd_size:  ").append(fds_stats.get("totle_fd")).append("  thread_size:  ").append(thread_stats.get("totle_thread")).append(" heap: ").append(heap_stat.get("heap->availMem"));
        Log.e("traceStart",buffer.toString());
        Log.e("traceStart", statusInfo );
    }

}
