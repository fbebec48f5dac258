/*
 * Gets a recorded course's playback file onto local storage and then hands the course to the
 * course screen. onCreate reads the course from the intent and derives the cache file from the
 * record URL, then starts the chain checkStoragePermission, requestPlaybackData, and either
 * openCourse for a file already on disk or downloadCourse. Download callbacks drive the progress
 * bar, the failed state or the low-disk dialog, and completion leads back into openCourse. Network
 * changes, the retry view and the interrupt dialog's cancel button all re-enter the same chain.
 * The course, cacheFile and downloadTaskId fields carry state between these steps.
 */
package com.jalnelia.aclass.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.download.DownloadManager;
import com.base.common.download.bean.DownloadInfo;
import com.base.common.download.listener.DownloadListener;
import com.base.view.MessageDialog;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.utils.NetworkUtils;
import com.jalnelia.aclass.utils.CacheManager;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.KNetworkChangeReceiver;
import com.jalnelia.aclass.utils.PxxAppCacheManager;
import com.jalnelia.aclass.utils.ToastUtils;
import com.drariza.rtc.pellemex.RecorderLog;
import com.jalnelia.upload.util.MD5;

import java.io.File;
import java.math.BigDecimal;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * ARouter resolves this path for navigation; layout scaling comes from the CustomAdapt methods at
 * the end, which use a 720dp width.
 */
@Route(path = "/pxx/activity/LoadPlaybackActivity")
public class LoadPlaybackActivity extends BaseEyeProtectActivity implements CustomAdapt {

    protected TextView statusText;
    protected ImageView markImage;
    protected ProgressBar progressBar;
    protected TextView progressText;
    /**
     * Read from the intent in onCreate and dereferenced without null checks everywhere after, so
     * the intent must carry it.
     */
    private ConnectCourse course;
    private MessageDialog lowDiskDialog;
    private MessageDialog interruptDialog;
    private final String logTag = "LoadPlaybackActivity";

    private View retryView;

    /**
     * Holds the id returned by startDownload and stays 0 until a download starts; cancelDownload
     * passes it even then.
     */
    private int downloadTaskId;
    /**
     * Stays null when the intent carries no playback URL; requestPlaybackData then shows the
     * load-failed state.
     */
    private File cacheFile = null;

    /**
     * The download was already cancelled in showInterruptDialog, so confirming only has to leave
     * the screen.
     */
    private void onInterruptConfirmClick(View v) {
        finish();
        interruptDialog.dismiss();
    }

    /**
     * Restarts the whole chain rather than resuming: a cached file opens, otherwise downloadCourse
     * runs again.
     */
    private void onInterruptCancelClick(View v) {
        checkStoragePermission();
        interruptDialog.dismiss();
    }

    /**
     * Finishes even after freeing space, so the user has to open the course again.
     */
    private void onLowDiskClearClick(View v) {
        clearCache();
        lowDiskDialog.dismiss();
        finish();
    }

    private void onLowDiskCancelClick(View v) {
        lowDiskDialog.dismiss();
        finish();
    }

    /**
     * 取消下载任务
     */
    private void cancelDownload() {
        DownloadManager.INSTANCE.cancel(downloadTaskId);
    }

    /**
     * 注册网络变化监听
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Passing a broadcast permission limits delivery to senders holding it; onDestroy
        // unregisters the same receiver, so the two calls must stay paired.
        registerReceiver(networkReceiver, filter, "com.easy_speed.meeting.SECURITY_PXX100", null);
    }

    /**
     * 本地已缓存则打开课程，否则开始下载
     */
    private void requestPlaybackData() {
        // Returns with the screen left in whatever state it already shows.
        if (TextUtils.isEmpty(course.getCourseInfo().getCourseBaseInfo().getCourseId())) {
            RecorderLog.logWarn("LoadPlaybackActivity", "requestPlaybackData error courseid is null");
            return;
        }

        // cacheFile is null only when onCreate found no record URL.
        if(cacheFile == null) {
            showLoadFailedState();
            return;
        }

        // 本地已下载
        if(cacheFile.exists()) {
            openCourse();
        // 本地未下载
        } else {
            // 获取下载地址失败
            if(TextUtils.isEmpty(course.getCourseInfo().getCourseRecordInfo().getRecordUrl())) {
                showLoadFailedState();
            } else {
                downloadCourse(course.getCourseInfo().getCourseRecordInfo().getRecordUrl());
            }
        }
    }

    /**
     * 等待数据
     */
    private void showLoadingState() {
        // Shows the progress widgets and hides the retry view, the reverse of showLoadFailedState.
        statusText.setText(getString(R.string.str_file_loading));
        markImage.setImageResource(R.drawable.img_startup);
        retryView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * 加载重试
     */
    private void showLoadFailedState() {
        // Cancelling here means every path into the failed state (permission denial, lost network,
        // download error) also stops the transfer.
        cancelDownload();
        retryView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressText.setText("0%");
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        // 没网络
        if(!NetworkUtils.isNetworkAvailable(LoadPlaybackActivity.this)) {
            statusText.setText(getString(R.string.str_net_exception));
            markImage.setImageResource(R.drawable.ic_grey_net_exception);
        // 有网络
        } else {
            statusText.setText(getString(R.string.playback_load_failed));
            markImage.setImageResource(R.drawable.ic_load_failed);
        }
    }

    /**
     * 展示中断对话框
     */
    private void showInterruptDialog() {
        // The download is cancelled before the user answers; choosing cancel restarts it through
        // checkStoragePermission.
        cancelDownload();
        // Dismissing an earlier dialog keeps repeated back presses from stacking dialogs.
        if(interruptDialog != null && interruptDialog.isShowing()) {
            interruptDialog.dismiss();
        }
        interruptDialog = new MessageDialog(this, R.style.CommonDialog);
        interruptDialog.setTitleText(getString(R.string.confirm_interrupt_download));
        interruptDialog.setConfirmListener(this::onInterruptConfirmClick);
        interruptDialog.setCancelListener(this::onInterruptCancelClick);
        interruptDialog.show();
    }

    /**
     * 低磁盘弹窗
     */
    private void showLowDiskDialog() {
        if(lowDiskDialog != null && lowDiskDialog.isShowing()) {
            lowDiskDialog.dismiss();
        }
        // Both buttons finish the activity; only confirm clears the cache first.
        lowDiskDialog = new MessageDialog.Builder(LoadPlaybackActivity.this, R.style.CommonDialog)
                .setSubtitle(getString(R.string.low_disk_not_playback))
                .setTitle(getString(R.string.go_setting_management_disk))
                .setConfirmText(getString(R.string.str_clear_cache))
                .setConfirmListener(this::onLowDiskClearClick)
                .setCancelListener(this::onLowDiskCancelClick)
                .build();
        lowDiskDialog.show();
    }

    /**
     * 权限弹窗
     */
    private void showPermissionDialog(String title) {
        final MessageDialog dialog = new MessageDialog(this, R.style.CommonDialog);
        dialog.setTitleText(title);
        dialog.setConfirmText(getString(R.string.str_to_setting));
        // Not cancellable, so the user must pick a button: confirm opens app settings, cancel
        // closes this screen.
        dialog.setCancelable(false);

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getPermissionUtils().openAppSettings();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * 检测磁盘空间是否足够
     */
    private boolean checkDiskSpace() {
        // Needed space is the video size plus CacheManager.reserveCacheSize, compared as
        // BigDecimal so the sum cannot overflow. Example: video 500, reserve 200, free 650 gives
        // 650 < 700, so the dialog shows and false returns; free exactly 700 passes.
        long freeMemory = FileUtils.getFreeMemory(getApplicationContext());
        BigDecimal freeMemoryDecimal = new BigDecimal(freeMemory);
        BigDecimal useMemoryDecimal = new BigDecimal(course.getCourseInfo().getCourseRecordInfo().getVideoSize())
                .add(new BigDecimal(CacheManager.reserveCacheSize));
        // 空闲 < 使用空间
        if(freeMemoryDecimal.compareTo(useMemoryDecimal) == -1) {
            showLowDiskDialog();
            return false;
        }

        return true;
    }

    private void checkStoragePermission(){
        // 有权限
        if (getPermissionUtils().hasStoragePermission()) {
            requestPlaybackData();
        } else {
            // 展示加载失败页面
            showLoadFailedState();
            getPermissionUtils().requestStoragePermission(this::handlePermissionResult);
        }
    }

    private void clearCache() {
        // The toast is posted through runOnUiThread.
        PxxAppCacheManager.INSTANCE.clearAllCache(this);
        this.runOnUiThread(this::showClearCacheToast);
    }

    /**
     * 下载课程
     */
    private void downloadCourse(String url) {
        // 清除缓存
        CacheManager.clearTempCache();
        // 展示加载loading中
        showLoadingState();

        // Runs after the loading state is shown, so on failure the low-disk dialog appears over
        // the loading UI.
        if(!checkDiskSpace()){
            return;
        }

        // 开始下载
        downloadTaskId = DownloadManager.INSTANCE.startDownload(url, cacheFile.getPath(), new DownloadListener() {
            // Resets progress, then picks the low-disk dialog or a toast plus the failed state
            // from the storage figure.
            @Override
            public void onError(DownloadInfo info, Throwable e) {
                // 重置进度
                progressBar.setProgress(0);
                progressText.setText("0%");
                // 磁盘空间不足
                if(FileUtils.getStorageCapacity() < 300) {
                    showLowDiskDialog();
                } else {
                    ToastUtils.showToastTextWithDuration(LoadPlaybackActivity.this, getString(R.string.download_course_failure), Toast.LENGTH_SHORT);
                    // 展示加载失败页面
                    showLoadFailedState();
                }
            }

            // Resets the display to 0 whatever savedLength is; the next onProgress call sets the
            // real value.
            @Override
            public void onConnected(DownloadInfo info, int savedLength, int totalLength) {
                progressBar.setProgress(0);
                progressText.setText("0%");
            }

            // openCourse rechecks storage and that the file exists before navigating.
            @Override
            public void onComplete(DownloadInfo info) {
                // 打开课程
                openCourse();
            }

            @Override
            public void onProgress(DownloadInfo info, int progress) {
                // The value is shown as a percentage directly because onCreate sets the bar's max
                // to 100.
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
            }
        });
    }

    /**
     * 打开课程
     */
    private void openCourse() {
        // 磁盘空间不足
        if(FileUtils.getStorageCapacity() < 300) {
            // Checked even for a file already cached, so a nearly full device cannot open it.
            showLowDiskDialog();
            return;
        }

        // 打开课程
        if(cacheFile != null && cacheFile.exists()) {
            course.getCourseInfo().getCourseRecordInfo().setReplayFile(cacheFile.getAbsolutePath());
            ARouter.getInstance().build("/pxx/activity/CourseActivity").
                    withSerializable("courseInfo", course).
                    navigation();
            finish();
        }
    }

    private void onPermissionGranted() {
        requestPlaybackData();
    }

    private void onPermissionDenied() {
        // 展示加载失败页面
        showLoadFailedState();
        // True means the user denied without choosing never ask again; false after a permanent
        // denial. Each case gets its own dialog text, and both dialogs lead to settings.
        boolean shouldShow = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecorderLog.logInfo("DownloadPlaybackCourse", "yttest " +
                "onRequestPermissionsResult shouldShow:" +shouldShow);
        // 禁止之后不在申请，去设置页面
        if (shouldShow) {
            showPermissionDialog(getString(R.string.str_course_need_storage));
        } else {
            showPermissionDialog(getString(R.string.str_course_need_storage_refuse));
        }
    }

    private void handlePermissionResult(Boolean isAllGranted) {
        // Routes the storage-permission callback to the granted or denied branch.
        if (isAllGranted) onPermissionGranted(); else onPermissionDenied();
    }

    private void showClearCacheToast() {
        Toast.makeText(this, getString(R.string.str_clear_cache_ok), Toast.LENGTH_SHORT).show();
    }

    private void onBackClick(View v) {
        showInterruptDialog();
    }

    @Override
    public float getScreenSizeInDp() {
        // Delegates to getSizeInDp, giving 720.
        return getSizeInDp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while a long download runs and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download_playback);

        // 监听网络变化
        registerNetworkReceiver();

        progressBar = findViewById(R.id.v_progress);
        markImage = findViewById(R.id.iv_mark);
        statusText = findViewById(R.id.tv_load_status);
        // The on-screen back view behaves like the hardware back key: both open the interrupt
        // dialog.
        findViewById(R.id.v_back).setOnClickListener(this::onBackClick);
        retryView = findViewById(R.id.v_retry);

        // Debounced so rapid taps do not start the permission check and download twice.
        retryView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                checkStoragePermission();
            }
        });

        progressText = findViewById(R.id.tv_progress);
        // A max of 100 lets onProgress values map straight to percent.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText.setText("0%");

        Intent intent = getIntent();
        course = (ConnectCourse) intent.getSerializableExtra("ConnectCourse");

        // 以MD5作为缓存文件名
        String roomid = course.getCourseInfo().getCourseRecordInfo().getRecordUrl();
        if(!TextUtils.isEmpty(roomid)) {
            String cacheName = MD5.md5String(roomid);
            cacheFile = new File(FileUtils.getCacheRoot(), cacheName);
        }
        // Starts the chain; it runs again on every retry, network reconnect or interrupt cancel.
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        // Cancels the transfer and dismisses dialogs before the window goes away; the receiver
        // registered in onCreate is released last.
        super.onDestroy();
        // 取消下载
        cancelDownload();

        if (lowDiskDialog != null) {
            if (lowDiskDialog.isShowing()) {
                lowDiskDialog.dismiss();
            }
            lowDiskDialog = null;
        }

        if (interruptDialog != null) {
            interruptDialog.dismiss();
        }

        // 停止网络监听
        unregisterReceiver(networkReceiver);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled on key-up and consumed; other keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
           showInterruptDialog();
           return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only defers to super; storage results arrive through the callback given to
        // requestStoragePermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public float getSizeInDp() {
        // The design width used for screen adaptation; isBaseOnWidth makes width the scaling axis.
        return 720;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    /**
     * The field initializer runs before onCreate's body, so the receiver exists when
     * registerNetworkReceiver uses it. Disconnect shows the failed state, which also cancels the
     * download; reconnect reruns the permission and download chain.
     */
    private BroadcastReceiver networkReceiver = new KNetworkChangeReceiver(new KNetworkChangeReceiver.NetworkChangeListener() {
        @Override
        public void onDisconnected() {
            showLoadFailedState();
        }

        @Override
        public void onConnected() {
            checkStoragePermission();
        }
    });
}
