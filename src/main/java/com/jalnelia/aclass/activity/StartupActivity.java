/*
 * Launch screen that fades in the app icon, checks for an app update, and then routes the user to
 * the main, forced name-edit, SMS login or share-upload screen. tryNavigate waits for both the end
 * of the splash fade and an onConfirm(false); whichever comes second triggers autoLogin, and
 * onDismiss calls autoLogin directly. onConfirm(true) instead runs the storage-permission and
 * APK-install path, whose dialogs can send the user to system settings and resume in onRestart or
 * onActivityResult. autoLogin uses the current user's uid when present, or else a stored user
 * record keyed by server type, trying token login, then password login, then the login screen.
 */
package com.jalnelia.aclass.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.log.Logger2;
import com.base.utils.JsonUtils2;
import com.base.utils.StringUtils;
import com.base.view.MessageDialog;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.database.KeyValueDao;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.NetworkUtils;
import com.velnovio.utils.ThreadUtils;
import com.velnovio.utils.statusbar.StatusBarHelper;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.log.LogFileWriter;
import com.jalnelia.aclass.log.UploadLogManager;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.AppState;
import com.jalnelia.aclass.utils.AppUpdater;
import com.jalnelia.aclass.utils.CacheManager;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.ToastUtils;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Route(path = "/pxx/activity/StartupActivity")
public class StartupActivity extends BaseEyeProtectActivity implements AppUpdater.UpdateListener, AppState.StateListener {
    private final String tag = "StartupActivity";
    /**
     * When true, onCreate posts the splash 1000 ms later instead of showing it at once, and a
     * configuration change cancels the wait.
     */
    private boolean delayStart;
    private KeyValueDao userDao;
    private AppUpdater installHelper;
    /**
     * Starts true; checkStoragePermission and onRestart re-read it, and the permission result
     * handlers set it.
     */
    private boolean hasStoragePermission = true;

    /**
     * Set when the storage dialog opens app settings; onRestart acts only while it is set and
     * clears it first.
     */
    private boolean needSettingsReturn = false;
    /**
     * Set when the splash fade ends; one of the gates in tryNavigate.
     */
    private boolean launchAnimDone = false;
    /**
     * Set only by applyPrivacyChoice(false); another gate in tryNavigate.
     */
    private boolean permissionRefused = false;
    /**
     * Last value received through onConfirm; onRestart requires it before confirming the update.
     */
    private boolean privacyAgreed = false;

    private boolean canStart = true;

    /**
     * True for VIEW or SEND launches; gotoMain then opens the upload screen instead of the main
     * screen.
     */
    private boolean isShareIntent = false;

    /**
     * A nickname matches only if it is one or more Latin letters or characters in U+4E00–U+9FA5.
     * For example "Anna" matches, while "Anna1", "A B" and "" fail, and users who fail are sent to
     * ForceEditNameActivity.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z\u4e00-\u9fa5]+$");


    /**
     * Created on the main thread while the activity is constructed, so the delayed startRunnable
     * runs there.
     */
    private Handler handler = new Handler();
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            showSplash();
        }
    };

    @Override
    public void onConfirm(final boolean agreed) {
        // The choice is applied on the UI thread because it leads to dialogs and navigation.
        runOnUiThread(() -> applyPrivacyChoice(agreed));
    }

    /**
     * Also the cancel action of a non-forced install dialog. It stops any download, shows a long
     * toast, and goes to login routing without waiting for the splash or privacy gates.
     */
    @Override
    public void onDismiss() {
        if (installHelper != null) {
            installHelper.cancelDownload();
        }
        ToastUtils.showToastTextWithDuration(this, getString(com.luck.picture.lib.R.string.str_install_apk_cancel), Toast.LENGTH_LONG);
        autoLogin();
    }

    /**
     * Before API 23, the result of prepareApkFile is used as the permission flag. With permission
     * the update is confirmed; without it a runtime request is made, and its answer goes to
     * handlePermissionResult.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasStoragePermission = getPermissionUtils().hasStoragePermission();
        } else {
            hasStoragePermission = installHelper.prepareApkFile();
        }
        RecorderLog.logInfo(tag, "yttest storagePermission:" + hasStoragePermission + " version:" + Build.VERSION.SDK_INT);
        if (hasStoragePermission) {
            installHelper.confirmUpdate();
        } else {
            getPermissionUtils().requestStoragePermission(this::handlePermissionResult);
        }
    }

    private void handlePermissionResult(Boolean granted) {
        if (granted) onStoragePermissionGranted(); else onStoragePermissionDenied();
    }

    /**
     * Code 1009 is handled only on API 26+: it installs the APK when this app may now install
     * packages, or shows the grant dialog again. Code 1008 shows the force-install dialog again
     * unless RESULT_OK came back, and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RecorderLog.logInfo(tag, "requestCode is " + requestCode + ", resultCode is " + resultCode);
        if (requestCode == 1009) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    installHelper.installDownloadedApk();
                } else {
                    showInstallDialog(requestCode, installHelper.isForceUpdate());
                }
            }
        } else if (requestCode == 1008 && resultCode != RESULT_OK) {
            showInstallDialog(requestCode, installHelper.isForceUpdate());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If the splash is still waiting, a configuration change drops the wait and shows it now;
        // splashShown stops a second setup.
        if (delayStart) {
            handler.removeCallbacks(startRunnable);
            showSplash();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecorderLog.logDebug(tag, "onCreate");
        String action = getIntent().getAction();
        // VIEW and SEND launches are remembered so the final routing can forward the shared
        // content.
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            isShareIntent = true;
        } else {
            isShareIntent = false;
        }
        StatusBarHelper.setTransparentStatusBar(this);
        StatusBarHelper.setStatusBarDarkMode(this, true);
        if (!delayStart) {
            showSplash();
        } else {
            handler.postDelayed(startRunnable, 1000);
        }
        initLogger();
        FileUtils.clearTempFiles();
        initLogging();

        // The updater reports back through this activity's UpdateListener methods; checkVersion
        // starts the version check during startup.
        installHelper = new AppUpdater(this);
        installHelper.setUpdateListener(this);
        installHelper.checkVersion();

        AppEnvironment.peekInstance().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        // The null check covers teardown before installHelper was created.
        if (installHelper != null) {
            installHelper.cancelDownload();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        // Acts only after returning from the app settings opened by the storage dialog. On API 23+
        // the permission is re-read, and the update is confirmed only when both permission and
        // agreement are present; otherwise the storage dialog is shown again.
        super.onRestart();
        RecorderLog.logDebug(tag, "onRestart");
        if (!needSettingsReturn) {
            return;
        }
        needSettingsReturn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasStoragePermission = getPermissionUtils().hasStoragePermission();
        }
        RecorderLog.logInfo("", "yttest onRestart storagePermission:" + hasStoragePermission);
        if (hasStoragePermission && privacyAgreed) {
            installHelper.confirmUpdate();
        } else {
            showStoragePermissionDialog(getString(com.luck.picture.lib.R.string.str_update_need_storage));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ensures showSplash sets up the layout and animation only once, whether it is reached from
     * onCreate, the delayed runnable or a configuration change.
     */
    boolean splashShown = false;

    protected void showSplash() {
        if (splashShown) {
            return;
        }
        splashShown = true;
        setContentView(com.luck.picture.lib.R.layout.activity_startup);
        View parent = findViewById(com.luck.picture.lib.R.id.startup_parent);
        StatusBarHelper.applyStatusBarPadding(parent);
        ImageView launchAnim = (ImageView) findViewById(com.luck.picture.lib.R.id.startup_icon);
        // The icon fades linearly from 0.1 to full alpha over 1000 ms, and the end action is what
        // opens the splash gate for navigation.
        launchAnim.setAlpha(0.1f);
        launchAnim.animate().setDuration(1000)
                .setInterpolator(new LinearInterpolator())
                .alpha(1f)
                .withStartAction(this::onLaunchAnimStart)
                .withEndAction(this::onLaunchAnimEnd)
                .start();
    }

    private void onLaunchAnimStart() {
        RecorderLog.logDebug(tag, "launchAnim>onAnimationStart");
    }

    private void onLaunchAnimEnd() {
        RecorderLog.logDebug(tag, "launchAnim->onAnimationEnd");
        launchAnimDone = true;
        tryNavigate();
    }

    private void onStoragePermissionGranted() {
        hasStoragePermission = true;
        installHelper.confirmUpdate();
    }

    /**
     * Chooses between two messages: the general storage message while the system would still show
     * a rationale, otherwise the refused variant.
     */
    private void onStoragePermissionDenied() {
        hasStoragePermission = false;
        boolean showRationale = ActivityCompat
                .shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (showRationale) {
            showStoragePermissionDialog(getString(com.luck.picture.lib.R.string.str_update_need_storage));
        } else {
            showStoragePermissionDialog(getString(com.luck.picture.lib.R.string.str_update_need_storage_refuse));
        }
    }

    /**
     * false sets the no-agreement gate and tries to navigate. true starts the storage check and
     * update path, and no navigation is attempted from here.
     */
    private void applyPrivacyChoice(boolean agreed) {
        privacyAgreed = agreed;
        if (!agreed) {
            permissionRefused = true;
            tryNavigate();
        } else {
            checkStoragePermission();
        }
    }

    /**
     * Code 1008 uses the force-install message with an install button; any other code uses the
     * unknown-sources grant message with a settings button. The dialog cannot be cancelled with
     * back or an outside touch.
     */
    private void showInstallDialog(final int code, final boolean finishOnCancel) {
        String msg = getString(com.luck.picture.lib.R.string.str_install_unknow_apk_grant);
        String text = getString(com.luck.picture.lib.R.string.str_to_setting);
        if (code == 1008) {
            msg = getString(com.luck.picture.lib.R.string.str_install_apk_force);
            text = getString(com.luck.picture.lib.R.string.str_install);
        }
        final MessageDialog dialog = new MessageDialog(this, com.luck.picture.lib.R.style.CommonDialog);
        dialog.setTitleText(msg);
        dialog.setConfirmText(text);
        dialog.setCancelable(false);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (code == 1008) {
                    installHelper.installDownloadedApk();
                } else if (code == 1009) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        installHelper.openUnknownSourcesSettings();
                    }
                }
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both call sites pass isForceUpdate here, so cancelling a forced update closes
                // this screen, while cancelling any other update continues through onDismiss.
                if (finishOnCancel) {
                    finish();
                } else {
                    onDismiss();
                }
            }
        });
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Built and shown on the UI thread. Confirm sets needSettingsReturn before opening app
     * settings so that onRestart re-checks on return; cancel only dismisses the dialog.
     */
    private void showStoragePermissionDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MessageDialog dialog = new MessageDialog(StartupActivity.this, com.luck.picture.lib.R.style.CommonDialog);
                dialog.setTitleText(msg);
                dialog.setConfirmText(getString(com.luck.picture.lib.R.string.str_to_setting));
                dialog.setCancelable(false);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        needSettingsReturn = true;
                        getPermissionUtils().openAppSettings();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Ensures the upload log manager exists, then navigates only when the splash has ended,
     * onConfirm reported false and canStart holds. For example, if the fade ends first, the later
     * onConfirm(false) triggers autoLogin.
     */
    private void tryNavigate() {
        initLogFile();
        if (permissionRefused && launchAnimDone && canStart) {
            autoLogin();
        }
    }

    /**
     * Password login runs only with the auto-login flag, a non-empty account and password, and an
     * available network; if any is missing, the login screen opens. The request's result goes to
     * StartupResultCallback.
     */
    private void loginWithPassword(boolean autoLogin, String account, String pwd) {
        if (autoLogin && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd) && NetworkUtils.isNetworkAvailable(this)) {
            UserLiveData.Companion.getInstance().updateLoginUserPwd(
                    account,
                    pwd,
                    new StartupResultCallback(this)
            );
        } else {
            gotoLogin();
        }
    }

    /**
     * Stores the logged-in user: sets auto_login, saves the current network type as server_id, and
     * inserts or updates the JSON under the server-type key. A converted type of 0 or less becomes
     * key 2, the same rule queryUserJson uses, so saved and loaded records share a key.
     */
    private void saveUser(UserInfo userInfo) {
        int netWorkId = AppEnvironment.peekInstance().getNetworkType();
        YKApplication.getInstance().putBoolean("auto_login", true);
        YKApplication.getInstance().putInt("server_id", netWorkId);
        int serverType = AppEnvironment.convertNetworkType(netWorkId);
        serverType = serverType <= 0 ? 2 : serverType;
        ensureUserDao();
        if (userDao.queryValue(serverType) == null) {
            userDao.insertValue(serverType, JsonUtils2.toJson(userInfo));
        } else {
            userDao.updateValue(serverType, JsonUtils2.toJson(userInfo));
        }
    }

    private void initLogging() {
        // Hands CacheManager.cleanUp to ThreadUtils.submit2.
        ThreadUtils.submit2(CacheManager::cleanUp);
    }

    private void ensureUserDao() {
        if (userDao == null) {
            userDao = new KeyValueDao(this);
        }
    }

    /**
     * Creates the upload log singleton only when peekInstance returns none.
     */
    private void initLogFile() {
        if (UploadLogManager.peekInstance() != null) {
            return;
        }
        UploadLogManager.getInstance();
    }

    /**
     * Returns getPwd, or getPassword when getPwd is empty; autoLogin uses the result as the login
     * password.
     */
    private String getDisplayName(UserInfo userInfo) {
        return TextUtils.isEmpty(userInfo.getPwd()) ? userInfo.getPassword() : userInfo.getPwd();
    }

    /**
     * Prefers getPhone and falls back to getUserPhone when it is empty.
     */
    private String getAccount(UserInfo userInfo) {
        return TextUtils.isEmpty(userInfo.getPhone()) ? userInfo.getUserPhone() : userInfo.getPhone();
    }

    /**
     * Empty or null input gives null, which autoLogin treats as no stored user.
     */
    private UserInfo parseUser(String value) {
        return TextUtils.isEmpty(value) ? null : JsonUtils2.fromJson(value, UserInfo.class);
    }

    /**
     * Key derivation matches saveUser; for example, a network id that converts to 0 or less reads
     * key 2. A DAO exception is logged and yields null, which sends autoLogin to the login screen.
     */
    private String queryUserJson(int netWorkId) {
        ensureUserDao();
        int serverType = AppEnvironment.convertNetworkType(netWorkId);
        serverType = serverType <= 0 ? 2 : serverType;
        String value = null;
        try {
            value = userDao.queryValue(serverType);
        } catch (Exception e) {
            RecorderLog.logWarn(tag, "userDAO.query(userDetailID) id: " + serverType);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A user with a uid goes to the main screen or to forced name edit, depending on the nickname
     * check. Otherwise the active course session is ended, the stored server id (default 1) is
     * applied to the environment, and the stored user for that server is loaded. With the
     * auto-login flag, an account, a token and a network, token login is tried; otherwise password
     * login runs, or the login screen opens when no user is stored.
     */
    private void autoLogin() {
        boolean uidLogin = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().hasUid();
        if (uidLogin) {
            boolean findName = namePattern.matcher(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getNickName()).matches();
            if (findName) {
                gotoMain();
            } else {
                ARouter.getInstance().build("/pxx/activity/ForceEditNameActivity")
                        .navigation();
                finish();
            }
        } else {
            CourseSession.destroyActiveSession();
            int netWorkId = YKApplication.getInstance().getInt("server_id", 1);
            AppEnvironment.peekInstance().setNetworkType(netWorkId);
            UserInfo userInfo = parseUser(queryUserJson(netWorkId));
            if (userInfo != null) {
                String account = getAccount(userInfo);
                String token = userInfo.getToken();
                String password = getDisplayName(userInfo);
                boolean autoLogin = YKApplication.getInstance().getBoolean("auto_login", false);
                if (autoLogin && (!TextUtils.isEmpty(account)) && (!TextUtils.isEmpty(token)) && NetworkUtils.isNetworkAvailable(this)) {
                    // The callback carries autoLogin, account and password into
                    // setupLoginCallbacks, which passes them to the failure handler.
                    UserLiveData.Companion.getInstance().updateLoginUserToken(
                            account, token, new StartupLoginBuilderCallback(this, autoLogin, account, password)
                    );
                } else {
                    loginWithPassword(autoLogin, account, password);
                }
            } else {
                gotoLogin();
            }
        }
    }

    private void gotoMain() {
        // VIEW and SEND intents forward their extras to the upload screen with read-URI permission
        // instead of opening the main screen; a VIEW intent's file, its data, goes as the stream.
        if (isShareIntent) {
            ARouter.getInstance().build("/cloud/activityCloudFileUploadActivity").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .with(getIntent().getExtras())
                    .withParcelable(Intent.EXTRA_STREAM, getIntent().getData() != null ? getIntent().getData() : getIntent().getParcelableExtra(Intent.EXTRA_STREAM))
                    .navigation();
            finish();
        } else {
            // onSessionStart runs only on the main-screen route, not for share uploads.
            ServiceLocator.getHostEnvironment().onSessionStart();
            ARouter.getInstance().build("/pxx/activity/mainActivity")
                    .navigation();
            finish();
        }
    }

    private void gotoLogin() {
        // The host session is started before SMS login opens and this screen closes.
        ServiceLocator.getHostEnvironment().onSessionStart();
        ARouter.getInstance().build("/login/activity/SmsLoginActivity")
                .navigation();
        finish();
    }

    /**
     * If the secondary writer cannot be created, the error is logged and Logger2 receives a null
     * listener.
     */
    private void initLogger() {
        LogFileWriter logFileWriter = null;
        try {
            logFileWriter = LogFileWriter.getSecondaryInstance(this);
        } catch (Exception e) {
            Log.e("ronan", "init log error: " + StringUtils.getStackTrace(e));
        }
        Logger2.setListener(logFileWriter);
    }

    /**
     * Public entry points for the callback classes; each forwards to a private handler and returns
     * null.
     */
    public Unit tokenLoginCallback(boolean autoLogin, String account, String pwd, Integer code,
                                                String error) {
        this.onTokenLoginFailed(autoLogin, account, pwd, code, error);
        return null;
    }

    public Unit loginSuccessCallback(UserInfo userInfo) {
        this.onLoginSuccess(userInfo);
        return null;
    }

    public Unit loginBuilderCallback(boolean autoLogin, String account, String pwd, ResultBuilder builder) {
        this.setupLoginCallbacks(autoLogin, account, pwd, builder);
        return null;
    }



    public Unit passwordBuilderCallback(ResultBuilder builder) {
        this.setupPasswordLogin(builder);
        return null;
    }

    public Unit passwordSuccessCallback(UserInfo userInfo) {
        this.onPasswordLoginSuccess(userInfo);
        return null;
    }

    /**
     * Token-login success: saves the user, stores the phone as user_account, then routes by the
     * nickname pattern as autoLogin does.
     */
    private Unit onLoginSuccess(UserInfo userInfo) {
        DebugLog.log("marlow", "token登录成功");
        saveUser(userInfo);
        YKApplication.getInstance().putString("user_account", userInfo.getPhone());
        boolean findName = namePattern.matcher(userInfo.getNickName()).matches();
        if (findName) {
            gotoMain();
        } else {
            ARouter.getInstance().build("/pxx/activity/ForceEditNameActivity")
                    .navigation();
            finish();
        }
        return null;
    }

    /**
     * Only code 7 retries with the saved account and password; any other code opens the login
     * screen.
     */
    private Unit onTokenLoginFailed(boolean autoLogin, String account, String pwd, Integer code, String error) {
        // 转到密码登录
        if (code == 7) {
            DebugLog.log("marlow", "token失效后改密码登录：" + code);
            loginWithPassword(autoLogin, account, pwd);
        } else {
            DebugLog.log("marlow", "token失效密码其他错误：" + code);
            gotoLogin();
        }
        return null;
    }

    /**
     * Same saving and routing as onLoginSuccess, reached from the password flow through
     * StartupUserInfoCallback.
     */
    private Unit onPasswordLoginSuccess(UserInfo userInfo) {
        DebugLog.log("marlow", "密码登录成功");
        saveUser(userInfo);
        YKApplication.getInstance().putString("user_account", userInfo.getPhone());
        boolean findName = namePattern.matcher(userInfo.getNickName()).matches();
        if (findName) {
            gotoMain();
        } else {
            ARouter.getInstance().build("/pxx/activity/ForceEditNameActivity")
                    .navigation();
            finish();
        }
        return null;
    }

    /**
     * Password-login wiring: success goes to StartupUserInfoCallback, and any failure or error
     * logs the code, opens the login screen and returns false to the builder.
     */
    private Unit setupPasswordLogin(ResultBuilder builder) {
        builder.setOnSuccess(new StartupUserInfoCallback(this));
        builder.setOnFailedOrError((code, error, t) -> {
            DebugLog.log("marlow", "密码登录失败错误：" + code);
            gotoLogin();
            return false;
        });
        return null;
    }

    /**
     * Token-login wiring: success goes to StartupUserInfoCallback2, a failure to
     * StartupLoginCallback with the saved credentials, and an exception straight to the login
     * screen.
     */
    private Unit setupLoginCallbacks(boolean autoLogin, String account, String pwd, final ResultBuilder builder) {
        builder.setOnSuccess(new StartupUserInfoCallback2(this));
        builder.setOnFailed(new StartupLoginCallback(this, autoLogin, account, pwd));
        builder.setOnError(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                gotoLogin();
                return null;
            }
        });
        return null;
    }

}
