/*
 * Checks and requests runtime permissions for microphone, camera and external storage, plus the
 * all-files access that Android 11 (API 30) and later keep separate from ordinary storage
 * permission. Checks query PackageManager for the host package name taken from ServiceLocator.
 * Requests go through result-API extensions on ComponentActivity or Fragment and report back
 * through callbacks, while the deprecated variants use the older request-code flow with code 1015.
 * The storage check combines grant state, the all-files flag and, as a last step, a real test
 * write under the app root path. Activity-based requests use the context given at construction and
 * do nothing unless it is a ComponentActivity.
 */
package com.velnovio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.base.utils.ActionCallback;
import com.velnovio.base.extensions.ComponentActivitysKt;
import com.velnovio.base.extensions.FragmentsKt;
import com.velnovio.proxy.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;

public class PermissionHelper {

    //很多api需要context，故这里也需要
    private Context context;
    /**
     * Both are set once in the constructor, and the permission checks use packageName rather than
     * context.getPackageName().
     */
    private PackageManager packageManager;
    private String packageName;

    public PermissionHelper(Context context) {
        this.context = context;
        packageName = ServiceLocator.getHostEnvironment().getAppPackageName();
        packageManager = this.context.getPackageManager();
    }

    /**
     * 创建设置页面需要的intent
     */
    private Intent createAppSettingsIntent() {
        Intent i = new Intent();
        // NEW_TASK lets the settings screen start even when context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and above use the standard application-details action with a package URI; older
        // releases target the settings app's component directly and pass the package as an extra.
        if (apiLevel >= 9) {  // above 2.3
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", ServiceLocator.getHostEnvironment().getAppPackageName(), null);
            i.setData(uri);
        } else {                 // below 2.3
            i.setAction(Intent.ACTION_VIEW);
            i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            i.putExtra("com.android.settings.ApplicationPkgName", ServiceLocator.getHostEnvironment().getAppPackageName());
        }
        return i;
    }

    /**
     * 判断麦克风权限
     */
    public boolean hasAudioPermission() {
        // A null context gives false instead of a check.
        if (context == null) {
            return false;
        }
        boolean audioGranted = false;
        int granted = packageManager.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            audioGranted = true;
        }
        return audioGranted;
    }

    /**
     * 存储权限（包含读写）
     * android 11需要在AndroidManifest增加如下配置
     * <uses-permission android:name="android.permission.MANAGE_EXTERNAL_STORAGE" />
     * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
     * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />
     */
    public boolean hasStoragePermission() {
        if (context == null) {
            return false;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.M) {
            //小于android 6.0的都没有权限限制
            return true;
        }
        //有读写存储权限
        boolean writeGranted = false;
        //有所有文件访问权限
        boolean allFileGranted = false;

        //android 6.0到android 10
        int granted = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            writeGranted = true;
        }
        // From API 23 to 29 the write grant alone decides the result.
        if (sdkVersion >= 23 && sdkVersion < 30) {
            return writeGranted;
        }

        //android 11
        if (sdkVersion >= 30) {
            allFileGranted = isAllFilesAccessGranted();
        }

        //无所有文件访问权限返回false
        if (!allFileGranted) {
            // On API 30 and above, a missing all-files grant gives false even when the write
            // permission is granted.
            return false;
        } else {
            //有读写权限且有所有文件访问权限，为true
            if (writeGranted && allFileGranted) {
                // Example: on API 30 with all-files access granted but write denied, this branch
                // is skipped and the test write below decides.
                return true;
            } else {
                //没有读写权限时，通过写测试文件判断实际能否写存储
                return this.canWriteTestFile();
            }
        }
    }

    /**
     * 判断相机权限
     */
    public boolean hasCameraPermission() {
        if (context == null) {
            return false;
        }
        boolean cameraGranted = false;
        int granted = packageManager.checkPermission(Manifest.permission.CAMERA, packageName);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            cameraGranted = true;
        }

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns 0 (MODE_ALLOWED) only when the camera app-op is allowed; any
        // other mode fails the check whatever the manifest grant says, so both must pass. This
        // call uses context.getPackageName(), not the stored host name.
        int mode = appOps.checkOpNoThrow("android:camera", Binder.getCallingUid(), context.getPackageName());
        if (mode != 0) {
            ServiceLocator.getLogger().logError("LOG_TAG", "no camera permission");
            return false;
        } else {
            return cameraGranted;
        }
    }

    /**
     * 有所有文件访问权限或者android小于11
     */
    public boolean isAllFilesAccessGranted() {
        // Below API 30 there is no all-files permission to hold, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return true;
    }

    /**
     * 打开应用详情设置页面
     */
    public void openAppSettings() {
        if (context == null) {
            return;
        }
        context.startActivity(createAppSettingsIntent());
    }

    //处理权限请求结果
    //当版本大于等于11会无视权限回调，直接开所有文件权限
    @Deprecated
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, ActionCallback onGranted, ActionCallback onDenied) {
        // API 23–29 looks only at the first grant result, so an empty array means denied and any
        // further results are ignored.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M && sdkVersion < Build.VERSION_CODES.R) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGranted.call();
            } else {
                onDenied.call();
            }
        } else if (sdkVersion >= Build.VERSION_CODES.R) {
            if (isAllFilesAccessGranted()) {
                onGranted.call();
            } else {
                // Without all-files access the system page for it opens with request code 1015 and
                // neither callback runs here; context is cast to Activity for this.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, 1000 + 15);
            }
        } else {
            // Below API 23 permissions are granted at install time, so this counts as granted.
            onGranted.call();
        }
        // Returns false in every branch.
        return false;
    }

    /**
     * Delegates with a no-op result callback, so on API 30+ without access the settings page opens
     * but nothing reacts when it returns.
     */
    public boolean requestAllFilesAccess(boolean allowWriteExternalStorage, ActionCallback onGranted, ActionCallback onDenied) {
        return requestAllFilesAccessForResult(
                allowWriteExternalStorage,
                onGranted,
                onDenied,
                activityResult -> {
                }
        );
    }

    /**
     * 请求android 11所有文件访问权限
     *
     * @param allowWriteExternalStorage android 6.0到10是否已有读写sdcard权限
     * @param onGranted                 有android 11所有文件访问权限
     * @param onDenied                  无android 11所有文件访问权限
     * @param result                    设置页面返回时的回调
     */
    public boolean requestAllFilesAccessForResult(boolean allowWriteExternalStorage, ActionCallback onGranted, ActionCallback onDenied, ActivityResultCallback<ActivityResult> result) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 23–29 the caller-supplied flag decides, not a fresh permission check.
        if (sdkVersion >= Build.VERSION_CODES.M && sdkVersion < Build.VERSION_CODES.R) {
            if (allowWriteExternalStorage) {
                onGranted.call();
            } else {
                onDenied.call();
            }
        } else if (sdkVersion >= Build.VERSION_CODES.R) {
            if (isAllFilesAccessGranted()) {
                onGranted.call();
            } else {
                // Neither callback runs on this path; only the result callback fires when the
                // settings page returns, and nothing is launched unless context is a
                // ComponentActivity.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                if (context instanceof ComponentActivity) {
                    ComponentActivitysKt.startActivityForResultNew((ComponentActivity) context, intent, result);
                }
            }
        } else {
            onGranted.call();
        }
        return false;
    }

    /**
     * 请求录音权限
     */
    public void requestAudioPermission(ActivityResultCallback<Boolean> result) {
        // If context is not a ComponentActivity, no request is made and result is never called.
        if (context instanceof ComponentActivity) {
            ComponentActivitysKt.requestPermissionsNew((ComponentActivity) context, Manifest.permission.RECORD_AUDIO, result);
        }
    }

    /**
     * 请求摄像头权限
     */
    public void requestCameraPermission(ActivityResultCallback<Boolean> result) {
        if (context instanceof ComponentActivity) {
            ComponentActivitysKt.requestPermissionsNew((ComponentActivity) context, Manifest.permission.CAMERA, result);
        }
    }

    /**
     * 无视android 11所有文件访问权限，直接请求存储卡读写权限
     */
    @Deprecated
    public void requestStoragePermissionLegacy() {
        // The outcome arrives in the activity's onRequestPermissionsResult under request code
        // 1015, which can then be passed to handlePermissionResult.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000 + 15);
    }

    /**
     * 直接请求存储卡读写权限
     */
    public void requestStoragePermission(ActivityResultCallback<Boolean> result) {
        // Asks only for WRITE_EXTERNAL_STORAGE and skips the all-files step, with the same
        // ComponentActivity requirement as the other requests.
        if (context instanceof ComponentActivity) {
            ComponentActivitysKt.requestPermissionsNew((ComponentActivity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE, result);
        }
    }

    @Deprecated
    public void requestStoragePermissionLegacyFromFragment(Fragment fragment) {
        // The outcome arrives in the fragment's onRequestPermissionsResult under request code
        // 1015.
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000 + 15);
    }

    public void requestStoragePermissionFromFragment(Fragment fragment, ActivityResultCallback<Boolean> result) {
        // The request is made through the fragment, so the stored context plays no part here.
        FragmentsKt.requestPermissionsNew(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, result);
    }

    /**
     * 可用来判断是否有写权限
     */
    public boolean canWriteTestFile() {
        boolean canWrite = false;
        // Any existing test.txt is deleted first so that the create-and-write below runs on a
        // fresh file.
        File file = new File(ServiceLocator.getAppInfo().getRootPath(), "test.txt");
        try {
            if (file.exists()) {
                file.delete();
            }
            // The return value of createNewFile is ignored; the exists and canWrite checks decide
            // whether to go on.
            file.createNewFile();
            if (file.exists() && file.canWrite()) {
                // Only a completed one-byte write and close set canWrite; the file stays on disk
                // afterwards.
                FileOutputStream out = new FileOutputStream(file);
                out.write(0x0b);
                out.flush();
                out.close();
                canWrite = true;
            }
        } catch (Exception e) {
            // Any exception, such as a missing root directory or denied access, leaves the result
            // false.
            e.printStackTrace();
        }
        return canWrite;
    }

}
