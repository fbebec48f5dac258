/*
 * Checks for a newer app version, shows an update dialog, downloads the APK and launches the
 * system installer. checkVersion asks UpdateViewModel, whose ResultBuilder is wired through
 * UpdaterBuilderAction and VersionCheckAction to onVersionChecked. A newer version is posted to
 * the handler, which records the download details and builds a forced or optional dialog. The
 * dialog buttons only report to the UpdateListener; confirmUpdate starts the download, whose
 * callbacks drive the dialog and end in installApk. The listener gets onConfirm(false) when the
 * check fails or no newer version exists.
 */
package com.jalnelia.aclass.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.base.common.download.DownloadManager;
import com.base.common.download.bean.DownloadInfo;
import com.base.common.download.listener.NoOpDownloadListener;
import com.base.common.utils.FileUtils;
import com.luck.picture.lib.R;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.VersionCheck;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.view.UpdateDialog;
import com.jalnelia.aclass.view_model.UpdateViewModel;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class AppUpdater {
    private final String logTag = AppUpdater.class.getSimpleName();

    private Activity activity;
    private UpdateViewModel viewModel;

    private String baseUrl = "https:///client/classroom-android/";
    /**
     * downloadUrl and saveFileName stay empty until a version message reaches the handler, so
     * startDownload and installDownloadedApk depend on a finished check.
     */
    private String downloadUrl = "";
    private String savePath = "/sdcard/";
    private String saveFileName = "";

    private UpdateDialog updateDialog;
    private boolean forced = false;
    private boolean forceUpdate = false;
    private String latestVersion;
    private int serverId = 1;

    /**
     * The activity must be an AppCompatActivity, because it is cast to obtain the view model.
     */
    public AppUpdater(Activity activity) {
        this.activity = activity;
        savePath = FileUtils.Companion.getApkDir(activity);
        serverId = YKApplication.getInstance().getInt("server_id", serverId);
        viewModel = new ViewModelProvider((AppCompatActivity) activity).get(UpdateViewModel.class);
    }

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * creates the AppUpdater. Message 3 carries a VersionCheck.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    VersionCheck versionCheck = (VersionCheck) msg.obj;
                    forceUpdate = versionCheck.isForceUpdate();
                    downloadUrl = versionCheck.getDownloadUrl();
                    String newVersion = versionCheck.getVersion();
                    saveFileName = savePath + new File(newVersion).getName() + ".apk";
                    showDialog(versionCheck.getContent());
                    break;
            }

        }
    };

    /**
     * The update button only calls onConfirm(true), and the close button dismisses the dialog and
     * reports onDismiss. The dialog is not cancelable and is shown only while the activity is not
     * finishing.
     */
    private void showOptionalDialog(String content) {
        updateDialog = new UpdateDialog(activity);
        updateDialog.setNewVersion(latestVersion);
        updateDialog.setInfo(content);
        updateDialog.setCancelable(false);
        updateDialog.setUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm(true);
                }
            }
        });
        updateDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        if (activity != null && !activity.isFinishing()) {
            updateDialog.show();
        }
    }

    private void showDialog(String content) {
        if (forceUpdate) {
            showForceDialog(content);
        } else {
            showOptionalDialog(content);
        }
    }

    private int downloadId;

    private void startDownload() {
        DebugLog.info("Morgan", "apkUrl:" + downloadUrl + ",savePath:" + savePath +
                ",saveFileName:" + saveFileName);
        // Overwrite is requested only below API 24, and saveFileName is passed for both name
        // arguments.
        boolean overwriteIfExists = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        DownloadManager downloader = DownloadManager.INSTANCE;
        // The id is kept so that cancelDownload can stop this download. Each callback checks that
        // the dialog exists and is showing before touching it.
        downloadId = downloader.startDownloadWithOptions(downloadUrl, saveFileName, saveFileName,
                overwriteIfExists, new NoOpDownloadListener() {
                    @Override
                    public void onError(DownloadInfo task, Throwable e) {
                        super.onError(task, e);
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.showFailed();
                        }
                    }

                    @Override
                    public void onComplete(DownloadInfo task) {
                        super.onComplete(task);
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        // Installation runs even if the dialog was already closed, since this call
                        // sits outside the showing check.
                        installDownloadedApk();
                    }

                    @Override
                    public void onProgress(DownloadInfo task, int progress) {
                        super.onProgress(task, progress);
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.setProgress(progress);
                        }
                    }
                });
    }

    /**
     * Replaces the close handler so that closing during the download dismisses the dialog and
     * reports onDismiss; the download itself keeps running.
     */
    private void confirmOptionalUpdate() {
        updateDialog.showLoading();
        updateDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forced = true;
                updateDialog.dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        startDownload();
    }

    /**
     * Like the optional dialog, except the close control is hidden, so the update button is the
     * only way out.
     */
    private void showForceDialog(String content) {
        updateDialog = new UpdateDialog(activity);
        updateDialog.setCancelable(false);
        updateDialog.setNewVersion(latestVersion);
        updateDialog.setInfo(content);
        updateDialog.setUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm(true);
                }
            }
        });
        updateDialog.setCloseVisibility(View.GONE);
        if (activity != null && !activity.isFinishing()) {
            updateDialog.show();
        }
    }

    private void confirmForceUpdate() {
        updateDialog.showLoading();
        startDownload();
    }

    /**
     * Call this only after a dialog has been built, because both branches call showLoading on
     * updateDialog, which is assigned only in showOptionalDialog or showForceDialog.
     */
    public void confirmUpdate() {
        if (forceUpdate) {
            confirmForceUpdate();
        } else {
            confirmOptionalUpdate();
        }
    }

    public void openUnknownSourcesSettings() {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Request code 1009 lets the activity tell this result apart from the install request,
        // 1008.
        activity.startActivityForResult(intent, 1009);
    }

    public void cancelDownload() {
        // Uses the id from the latest startDownload; before any download it is 0.
        DownloadManager.INSTANCE.cancel(downloadId);
    }

    public void checkVersion() {
        // Reads server_id again (default 1) and pushes it into AppEnvironment, which must already
        // exist because peekInstance is used directly.
        int serverId = YKApplication.getInstance().getInt("server_id", 1);
        AppEnvironment.peekInstance().setNetworkType(serverId);
        UpdaterBuilderAction action = new UpdaterBuilderAction(this);
        viewModel.checkUpdate(action);
    }

    public Unit handleResultBuilder(ResultBuilder builder) {
        VersionCheckAction action = new VersionCheckAction(this);
        builder.setOnSuccess(action);
        // On failure or error the listener gets onConfirm(false), and false is returned to the
        // builder.
        builder.setOnFailedOrError((Function3<Integer, String, Throwable, Boolean>)
                (errorCode, errorMsg, e) -> {
                    if (listener != null) {
                        listener.onConfirm(false);
                    }
                    return false;
                });
        return null;
    }

    public Unit handleVersionCheck(VersionCheck result) {
        onVersionChecked(result);
        return null;
    }

    private Unit onVersionChecked(VersionCheck result) {
        String clientVersion = AppEnvironment.peekInstance().getAppVersion(false);
        boolean newVersion = isNewerVersion(clientVersion, result.getVersion());
        // Set before posting, so the dialog the handler builds can show the new version.
        latestVersion = result.getVersion();
        if (newVersion) {
            postVersionMessage(result);
        }
        // Each successful check has exactly one outcome: a newer version leads to a dialog, and
        // otherwise the listener gets onConfirm(false).
        if (listener != null && !newVersion) {
            listener.onConfirm(false);
        }
        return null;
    }

    // Compares the first four dot-separated parts; a leading "v" on the new version is ignored.
    private boolean isNewerVersion(String version, String newVersion) {
        boolean newVersionFlag = false;
        if (newVersion.startsWith("v")) {
            newVersion = newVersion.substring(1);
        }
        String[] items1 = version.split("\\.");
        String[] items2 = newVersion.split("\\.");
        if (items1.length < 4 || items2.length < 4) {
            return false;
        }
        int id11 = Integer.parseInt(items1[0]);
        int id21 = Integer.parseInt(items2[0]);
        if (id11 < id21) {
            newVersionFlag = true;
        } else if (id11 == id21) {
            int id12 = Integer.parseInt(items1[1]);
            int id22 = Integer.parseInt(items2[1]);
            if (id12 < id22) {
                newVersionFlag = true;
            } else if (id12 == id22) {
                int id13 = Integer.parseInt(items1[2]);
                int id23 = Integer.parseInt(items2[2]);
                if (id13 < id23) {
                    newVersionFlag = true;
                } else if (id13 == id23) {
                    int id14 = Integer.parseInt(items1[3]);
                    int id24 = Integer.parseInt(items2[3]);
                    if (id14 < id24) {
                        newVersionFlag = true;
                    }
                }
            }
        }
        return newVersionFlag;
    }

    private void postVersionMessage(VersionCheck versionCheck) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = versionCheck;
        handler.sendMessage(msg);
    }

    /**
     * Creates one level of savePath with mkdir, then leaves an empty file at saveFileName. An
     * existing file is deleted and recreated, and opening then closing a stream creates or
     * truncates it. Returns false only when an IOException is thrown.
     */
    public boolean prepareApkFile() {
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(saveFileName);
        try {
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void installDownloadedApk() {
        installApk(saveFileName);
    }

    public void installApk(String apkPath) {
        File file = new File(apkPath);
        // A missing file ends the call without any message.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        int sdkVersion = Build.VERSION.SDK_INT;
        RecorderLog.logInfo(logTag, "yttest installApk Build.VERSION.SDK_INT " + sdkVersion);
        // From API 24 the installer gets a FileProvider content URI with a read grant instead of a
        // file URI. The authority string must match the provider declared by the app.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String packageName = "com.easy_speed.meeting.fileprovider";
            Uri uri = FileProvider.getUriForFile(activity, packageName, file);
            intent.setDataAndType(uri, type);
            // On API 26 and above, without permission to install packages, the method shows a
            // toast, opens the settings screen and returns without launching the installer;
            // nothing here retries the install.
            if (sdkVersion >= Build.VERSION_CODES.O
                    && !activity.getPackageManager().canRequestPackageInstalls()) {
                ToastUtils.showToastTextWithDuration(activity, activity.getString(R.string.str_install_unknow_apk_note), 0);
                openUnknownSourcesSettings();
                return;
            }
        } else {
            String path = "file://" + file.toString();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(path), type);
        }
        activity.startActivityForResult(intent, 1008);
        // The dialog is cancelled only after the installer activity has been started.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A single listener; every notification is skipped while it is null.
     */
    private UpdateListener listener;

    public interface UpdateListener {
        void onConfirm(boolean confirm);

        void onDismiss();
    }
}
