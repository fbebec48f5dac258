/*
 * Downloads one URL to a file with the shared OkHttp client and reports start, throttled progress,
 * success, failure and finish to a single listener through a Handler. The AtomicBoolean cancelled
 * flag doubles as the idle marker: download() only starts when it is true, the worker loop stops
 * when it turns true, and every end path sets it back to true. The body is written under the
 * task's file name and renamed to its new file name only after the whole stream has been read.
 * release() stops the read loop, drops queued messages and cancels the HTTP call.
 */
package com.jalnelia.aclass.utils.downloadfile;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.base.utils.StringUtils;
import com.velnovio.data_module.BaseRetrofitClient;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    /**
     * Message codes that the worker thread posts and the handler turns into listener calls.
     */
    private final int MSG_START = 1;
    private final int MSG_PROGRESS = 2;
    private final int MSG_SUCCESS = 3;
    private final int MSG_FAILURE = 4;
    private final int MSG_FINISH = 5;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * that thread needs a Looper and all listener callbacks run on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after the listener is gone are dropped here rather than
            // dereferencing null.
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START:
                    listener.onStart();//下载开始
                    break;
                case MSG_PROGRESS:
                    int progress = (int) msg.obj;
                    listener.onProgress(progress);//下载进度
                    break;
                case MSG_SUCCESS:
                    String filePath = (String) msg.obj;
                    listener.onSuccess(filePath);//下载完成
                    break;
                case MSG_FAILURE:
                    listener.onFailure();//下载失败
                    break;
                case MSG_FINISH:
                    listener.onFinish();//下载结束
                    break;
            }
        }
    };

    private void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }

    private void sendMessage(int what, Object object) {
        handler.obtainMessage(what, object).sendToTarget();
    }

    /**
     * Setting the flag first makes the read loop exit at its next check, clearing messages stops
     * queued callbacks, and cancelling the call aborts the network request.
     */
    public void release() {
        setCancelled(true);
        handler.removeCallbacksAndMessages(null);
        cancel();
    }

    private DownloadListener listener;
    /**
     * A call made while a download is running finds cancelled false and returns without starting
     * anything or calling the listener.
     */
    public void download(DownloadTask downloadTask, DownloadListener downloadListener, boolean isReportProgress){
        if (!isCancelled()) {
            return;
        }
        // Marks the manager busy until a callback path sets the flag back.
        setCancelled(false);
        listener = downloadListener;
        Request.Builder requestBuilder = new Request.Builder().url(downloadTask.getUrl());
        // Kept in a field so cancel() can abort this request.
        call = BaseRetrofitClient.Companion.getSharedClient().newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setCancelled(true);
                sendEmptyMessage(MSG_FAILURE);
                RecorderLog.logWarn("DownloadManager", "download failed! " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Any status other than 200, including 206, counts as failure; this path returns
                // before the try block, so the listener gets neither start nor finish.
                if (code != 200 || response.body() == null) {
                    setCancelled(true);
                    onFailure(call, new IOException("download http response found error"));
                    RecorderLog.logWarn("DownloadManager", "download playback is failed");
                    return;
                }

                sendEmptyMessage(MSG_START);
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    long total = response.body().contentLength();
                    File dir = new File(downloadTask.getDir());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(downloadTask.getDir(), downloadTask.getFileName());
                    // An existing file of the same name is replaced rather than appended to.
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    is = response.body().byteStream();
                    long oldTime = System.currentTimeMillis();
                    // The cancel flag is checked before each read, so release() stops the copy
                    // within one 2048-byte buffer.
                    while (!isCancelled() && (len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is posted at most once per 200 ms; for example, 512000 bytes of
                        // a 2048000-byte body gives 512000 * 100 / 2048000 = 25.
                        if (isReportProgress && (System.currentTimeMillis() - oldTime > 200)) {
                            oldTime = System.currentTimeMillis();
                            int progress = (int) (sum * 100 / total);
                            sendMessage(MSG_PROGRESS, progress);//下载进度
                        }
                    }
                    fos.flush();

                    // A cancelled download skips the rename and success message, but the finally
                    // block still closes the streams and posts finish.
                    if (isCancelled()) {//下载取消
                        return;
                    }

                    if (isReportProgress) {
                        sendMessage(MSG_PROGRESS, 100);//下载进度
                    }
                    //下载完成
                    File newFile = new File(downloadTask.getDir(), downloadTask.getNewFileName());
                    file.renameTo(newFile);
                    sendMessage(MSG_SUCCESS, newFile.getAbsolutePath());//下载完成通知外围，给定文件的完整路径
                } catch (Exception e) {
                    setCancelled(true);
                    onFailure(call, new IOException("download found exception is " + e.getMessage()));
                    RecorderLog.logWarn("DownloadManager", "download file("+downloadTask.getUrl()+") is failure, e is " + StringUtils.getStackTrace(e));
                } finally {
                    // Resetting the flag returns the manager to idle so download() can be called
                    // again.
                    setCancelled(true);
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessage(MSG_FINISH);
                }
            }
        });
    }

    /**
     * Starts true so the first download() call is allowed to proceed.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(true);
    public boolean isCancelled(){
        return cancelled.get();
    }
    private Call call;

    /**
     * Clearing the field after cancelling makes a second cancel() a no-op.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    public void setCancelled(boolean value){
        cancelled.set(value);
    }
}
