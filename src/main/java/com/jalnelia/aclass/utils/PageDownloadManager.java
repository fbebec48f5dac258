/*
 * Downloads courseware pages and files and reports back through Callback objects kept per integer
 * id. A caller registers a callback for an id with addCallback, then calls downloadPage or
 * downloadFile. The id goes to DownloadManager as the download tag in string form, and each
 * listener event parses the tag back to an int to find the callback, so unregisterCallback
 * silences later events for that id.
 */
package com.jalnelia.aclass.utils;

import android.os.Build;

import com.base.common.download.DownloadManager;
import com.base.common.download.bean.DownloadInfo;
import com.base.common.download.listener.DownloadListener;
import com.base.common.download.listener.NoOpDownloadListener;
import com.jalnelia.aclass.utils.downloadfile.DownloadTask;
import com.common.entity.protomsg.CwPageMetaMsg;

import java.io.File;
import java.util.HashMap;

public class PageDownloadManager {
    /**
     * Codes passed to Callback.onComplete: -1 on failure, 0 on success or when the file is already
     * present.
     */
    public static int STATUS_FAILED = -1;
    public static int STATUS_FINISHED = 0 ;

    public interface Callback {
        void onComplete(int id,int code);
        void onProgress(int percent);
        void onStart();
        void onSize(long size);
    }

    /**
     * One callback per id; adding another for the same id replaces the earlier one.
     */
    private HashMap<Integer,Callback> callbacks = new HashMap<>();
    private static volatile PageDownloadManager instance;

    /**
     * Returns null until getInstance has run once.
     */
    public static PageDownloadManager peekInstance() {
        return instance;
    }

    public static PageDownloadManager getInstance() {
        // Double-checked locking on the volatile field, with AppEnvironment.class as the lock.
        if (instance == null) {
            synchronized (AppEnvironment.class) {
                if (instance == null) {
                    instance = new PageDownloadManager();
                }
            }
        }
        return instance;
    }

    public void addCallback(Callback cb,int id) {
        callbacks.put(id,cb);
    }


    private String chooseFileName(String file, String file2, String orig) {
        // Example: ("a.pdf", "b.pdf", "x.docx") returns "b.pdf"; any other ending of orig returns
        // the first argument.
        if (orig.endsWith(".doc") || orig.endsWith(".docx")) {
            return file2;
        }
        return file;
    }

    /**
     * 下载课件
     */
    public int downloadPage(final CwPageMetaMsg msg, DownloadTask task) {
        final int id = msg.cw_id;
        final String file = task.getFileName();
        // For cw_type 4 the last extension is dropped, so "p1.png.zip" becomes "p1.png". Such
        // names must contain a dot, because a -1 from lastIndexOf makes substring throw.
        final String orig =  msg.cw_type == 4 ? file.substring(0, file.lastIndexOf(".")) : file;

        File downloadFile = new File(task.getDir(), orig);
        Callback cb = callbacks.get(msg.cw_id);
        // Without a registered callback nothing is downloaded and 0 is returned.
        if (cb == null) {
            return 0;
        }

        // The existence check uses the possibly shortened name, while the download target joins
        // task.getDir() and the full file name by plain concatenation.
        if (downloadFile.exists()) {
            cb.onComplete(id, STATUS_FINISHED);
            return 0;
        } else {
            cb.onStart();
            // True on releases below API 24.
            boolean useNougat = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
            return DownloadManager.INSTANCE.startDownloadWithOptions(task.getUrl(), task.getDir() + task.getFileName(), String.valueOf(msg.cw_id), useNougat, new DownloadListener() {

                @Override
                public void onError(DownloadInfo info, Throwable e) {
                    if (info != null) {
                        // The tag is the string form of cw_id, so parsing it gives back the key
                        // used in addCallback.
                        int key = Integer.valueOf(info.getDownloadTag());
                        Callback cb = callbacks.get(key);
                        if (cb != null) {
                            cb.onComplete(id, STATUS_FAILED);
                        }
                    }
                }

                @Override
                public void onConnected(DownloadInfo info, int p1, int p2) {
                    if (info != null) {
                        int key = Integer.valueOf(info.getDownloadTag());
                        Callback cb = callbacks.get(key);
                        if (cb != null  && peekInstance().hasCallback(key)) {
                            cb.onSize(p2);
                        }
                    }
                }

                @Override
                public void onComplete(DownloadInfo info) {
                    if (info != null) {
                        int key = Integer.valueOf(info.getDownloadTag());
                        Callback cb = callbacks.get(key);
                        if (cb != null) {
                            // A successful download reports progress 100 before onComplete with
                            // STATUS_FINISHED.
                            if (peekInstance().hasCallback(key)) {
                                cb.onProgress(100);
                            }
                            cb.onComplete(id, STATUS_FINISHED);
                        }
                    }
                }

                @Override
                public void onProgress(DownloadInfo info, int p2) {
                    if (info != null) {
                        int key = Integer.valueOf(info.getDownloadTag());
                        Callback cb = callbacks.get(key);
                        if (cb != null) {
                            cb.onProgress(p2);
                        }
                    }
                }
            });
        }
    }


    /**
     * 下载文件
     * @param id           文件id
     * @param path         路径
     * @param backupPath   备选路径
     * @param type         文件类型
     */
    public int downloadFile(final int id, String path, String backupPath, String type) {
        // A .doc or .docx type with an empty backupPath returns 0 and enqueues nothing. backupPath
        // must be non-null when type has one of those endings.
        if ((type.endsWith(".doc") || type.endsWith(".docx")) && backupPath.equals("")) {

            return 0;
        }
        // fileName is the source handed to enqueue, picked from path or backupPath according to
        // the ending of type.
        String fileName = chooseFileName(path, backupPath, type);
        final String filePath = FileUtils.buildUniqueFileName(fileName, type,true);
        final String dst = FileUtils.getDownloadDir() + filePath;
        return DownloadManager.INSTANCE.enqueue(fileName, dst, String.valueOf(id), new NoOpDownloadListener(){

            @Override
            public void onError(DownloadInfo info, Throwable e) {
                super.onError(info,e);
                if (info != null) {
                    Callback cb = callbacks.get(Integer.valueOf(info.getDownloadTag()));
                    if (cb != null) {
                        cb.onComplete(id, STATUS_FAILED);
                    }
                }
            }

            @Override
            public void onComplete(DownloadInfo info) {
                super.onComplete(info);
                if (info != null) {
                    Callback cb = callbacks.get(Integer.valueOf(info.getDownloadTag()));
                    if (cb != null) {
                        cb.onComplete(id, STATUS_FINISHED);
                    }
                }
            }
        });
    }

    public boolean hasCallback(int key) {
        return this.callbacks.containsKey(key);
    }

    public void unregisterCallback(int id) {
        // Later listener events for this id find no callback and are dropped.
        this.callbacks.remove(id);
    }
    public void cancelDownload(int id) {
        DownloadManager.INSTANCE.cancel(id);
    }

}
