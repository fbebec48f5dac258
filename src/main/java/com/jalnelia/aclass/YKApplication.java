/*
 * Sets up process-wide services when the application starts and keeps a persistent ReliableApi
 * connection alive. onCreate runs the initializers in a fixed order: logging, then ServiceLocator,
 * then the modules that read it, routing, crash reporting and, when ServiceLocator.isFeatureOff()
 * is true, debug menu actions. Connection work runs on ThreadUtils workers, while retries and
 * keep-alive restarts go through a static main-looper handler. The shared state is the static
 * sInstance, the ykService instance that connectWebsocket recreates, and the crashInitialized
 * guard. Preference accessors delegate to SpStore, and the activity helpers walk the inherited
 * activityStack.
 */
package com.jalnelia.aclass;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.android.arouter.launcher.ARouter;
import com.au.calnovan.AuUtil;
import com.base.common.download.DownloadManager;
import com.base.common.download.impl.DownloadManagerImpl;
import com.lei.core.DebugMenu;
import com.lei.core.page.AppPageProvider;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.framework.ActivityStackManager;
import com.velnovio.framework.executors.AppExecutors;
import com.velnovio.lifecycle.api.LifecycleApi;
import com.velnovio.proxy.MuPdfCore;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.ThreadUtils;
import com.belvevel.ReliableApi;
import com.belvevel.ReliableListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.debug.IgnorePageProviderImp;
import com.jalnelia.aclass.debug.RegisterDebugProviderImp;
import com.jalnelia.aclass.http.HttpKeys;
import com.jalnelia.aclass.http.ServerUrls;
import com.jalnelia.aclass.utils.ApplicationObserver;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.CrashReporter;
import com.jalnelia.aclass.utils.DiagnosticsUtil;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.ToastUtils;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.ScreenUtils;

public class YKApplication extends ActivityStackManager {



    /**
     * Assigned in the constructor, so getInstance works in static helpers and callbacks even
     * before onCreate has finished.
     */
    private static YKApplication sInstance;

    /**
     * Message what == 1 is the delayed retry that initReliable posts after an init failure of -2.
     * The retry reconnects only if the user is still permitted, and any other message code is
     * ignored.
     */
    private static Handler reconnectHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if (UserLiveData.Companion.getInstance().isPermitted()) {
                        connectWebsocket();
                    }
                    break;
            }
        }
    };

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours between keep-alive checks.
     */
    private static int reconnectIntervalMs = 3 * 60 * 60 * 1000;
    /**
     * Runs only below Android O; on O or later it does nothing and does not reschedule itself. If
     * the connection has been running for less than 120000 by getRuningPeridTime, it only
     * reschedules. Otherwise it destroys the native connection, waits one second, reconnects and
     * reschedules. Removing callbacks before each postDelayed keeps at most one copy of the
     * runnable queued. Later runs are posted to reconnectHandler and so execute on the main
     * thread.
     */
    private static Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                long timeDiff = ReliableApi.getRuningPeridTime();
                if (timeDiff < 2 * 60 * 1000) {
                    reconnectHandler.removeCallbacks(keepAliveRunnable);
                    reconnectHandler.postDelayed(keepAliveRunnable, reconnectIntervalMs);
                    return;
                }
                RecorderLog.logInfo("ReliableApi", "restart api ,has runing :" + ReliableApi.getRuningPeridTime());
                ReliableApi.jni_reliable_destroy();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connectWebsocket();

                reconnectHandler.removeCallbacks(keepAliveRunnable);
                reconnectHandler.postDelayed(keepAliveRunnable, reconnectIntervalMs);
            }
        }
    };
    /**
     * Created lazily by startYkService and set back to null by stopYkService, so after a stop the
     * next start makes a fresh instance.
     */
    private YkService ykService ;

    /**
     * The first run happens on a ThreadUtils worker, and every later run is scheduled by the
     * runnable itself.
     */
    public static void scheduleKeepAlive() {
        ThreadUtils.submit2(keepAliveRunnable);

    }


    /**
     * Set before crash reporting is configured, so initCrashReport does its work at most once per
     * process even if a later step throws.
     */
    private static boolean crashInitialized ;
    public static YKApplication getInstance() {
        return sInstance;
    }

    public YKApplication(){
        sInstance = this;
    }
    /**
     * Both reflective steps catch and print their own exceptions, so a failure on any platform
     * version never stops onCreate. The first block only looks up PackageParser$Package's String
     * constructor and makes it accessible, and the result is discarded.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> classPackage = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = classPackage.getDeclaredConstructor(new Class[]{String.class});
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread through its static currentActivityThread method,
            // then sets its private mHiddenApiWarningShown field to true.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    /**
     * All work runs on a ThreadUtils worker. A listener that is a YkService reporting isDestroyed
     * is cleared first, so it counts as absent. With no listener, the service is stopped and
     * restarted, and initReliable follows after a 2 s wait. With a live listener, initReliable
     * runs at once.
     */
    public static void connectWebsocket() {
        ThreadUtils.submit2(new Runnable() {
            @Override
            public void run() {
                RecorderLog.logInfo("YKApplication", "connWebsocketServer ReliableApi:" + ReliableApi.getOnReliableListener());
                ReliableListener listener = ReliableApi.getOnReliableListener();
                if (listener != null && listener instanceof  YkService && ((YkService)listener).isDestroyed()) {
                    ReliableApi.setOnReliableListener(null);
                }
                if (ReliableApi.getOnReliableListener() == null) {
                    getInstance().stopYkService();
                    getInstance().startYkService();

                    // If the sleep is interrupted, initReliable is skipped for this attempt.
                    try {
                        Thread.sleep( 2 * 1000);
                        getInstance().initReliable();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    getInstance().initReliable();

                }
            }
        }); ;

    }

    /**
     * Any nonzero return code tears the native connection down again. Only -2 leads to a retry,
     * and only for a permitted user: what == 1 is posted with a 2000 ms delay, and
     * reconnectHandler rechecks permission before calling connectWebsocket. Other codes are left
     * without a retry.
     */
    private void initReliable() {
        int retCode = ReliableApi.jniReliableInit(ServerUrls.getWebsocketHost(), 9669);// 连接websocket地址
        RecorderLog.logInfo("YKApplication", "jni reliable connectWebServer: " + AppEnvironment.peekInstance().getNetworkType());
        if(retCode != 0){
            int desRet = ReliableApi.jni_reliable_destroy();
            RecorderLog.logInfo("YKApplication", "onDestroy jni reliable init failed: " + retCode + " desRet:" + desRet);

            if ( retCode == -2) {
                if (UserLiveData.Companion.getInstance().isPermitted()) {
                    reconnectHandler.sendEmptyMessageDelayed(1, 2 * 1000);
                }
            }

        }

    }


    /**
     * cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
     * content. trim strips the trailing NULs because it removes every char at or below U+0020. An
     * empty file gives null from readLine, and any error returns null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            // TextUtils.isEmpty guards against null, so trim is called only on a non-empty line.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
    /**
     * AutoSize must be initialized before its config is changed. The design size switches on the
     * feature toggle: 1280x768 dp landscape when active, 375x667 dp portrait otherwise.
     */
    private void initAutoSize() {
        AutoSize.checkAndInit(this);

        if (ServiceLocator.getFeatureToggle().isActive()) {
            AutoSizeConfig.getInstance().setLog(false).setCustomFragment(true).setVertical(false)
                    .setDesignWidthInDp(1280).setDesignHeightInDp(768);
        } else {
            AutoSizeConfig.getInstance().setLog(false).setCustomFragment(true).setVertical(true)
                    .setDesignWidthInDp(375).setDesignHeightInDp(667);
        }

        // Before each adaptation, the cached screen size is refreshed if the activity's current
        // width differs. For example, a cached width of 768 with a current size of 1280*768 after
        // rotation sets width 1280 and height 768. Only width is compared, so a change in height
        // alone leaves the cache as it is.
        AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
            @Override
            public void onAdaptBefore(Object target, Activity activity) {
                if (activity == null) {
                    return;
                }
                int beforeScreenWidth = AutoSizeConfig.getInstance().getScreenWidth();

                int[] currentScreen =  ScreenUtils.getScreenSize(activity);
                DebugLog.log("AndroidAutoSize", getClass().getSimpleName() + "," + activity.getClass().getSimpleName()
                        + ",onAdaptBefore,beforeScreenWidth:"
                        + beforeScreenWidth + ",currentScreen:" + currentScreen[0] + "*" + currentScreen[1]);
                if (beforeScreenWidth != currentScreen[0]) {
                    AutoSizeConfig.getInstance().setScreenWidth(currentScreen[0]);
                    AutoSizeConfig.getInstance().setScreenHeight(currentScreen[1]);
                }
            }

            @Override
            public void onAdaptAfter(Object target, Activity activity) {

            }
        });


        registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });
    }

    /**
     * Returns at once while no user_account is stored (null or empty), so it can be called again
     * later, and it does its work only on the first call after an account exists.
     */
    public static void initCrashReport(){
        if(TextUtils.isEmpty(getInstance().getString("user_account"))){
            return;
        }
        if(crashInitialized){
            return;
        }
        crashInitialized = true;
        DiagnosticsUtil.reserved();
        Context context = getInstance();

        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(com.jalnelia.aclass.utils.DeviceUtils.getChannel(getInstance()));
        strategy.setAppVersion("1.1.0.0");
        // Runs when a crash is being handled and attaches diagnostics in insertion order. The
        // entries are the fd and thread totals, all heap entries, each fd and thread entry
        // prefixed "fd->" or "thread->", and the status text under "status->". Each value is cast
        // to String, and a later put with the same key overwrites an earlier one.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback(){
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> crashExtMessage = new LinkedHashMap<String, String>();
                LinkedHashMap fdIno = DiagnosticsUtil.getFdStats();
                LinkedHashMap thread = DiagnosticsUtil.getThreadStats();
                LinkedHashMap heap = DiagnosticsUtil.getHeapStats();
                crashExtMessage.put("totle_fd", (String) fdIno.get("totle_fd"));
                crashExtMessage.put("totle_thread", (String) thread.get("totle_thread"));
                crashExtMessage.putAll(heap);
                Set<String> keys = fdIno.keySet();
                for(String key : keys) {
                    crashExtMessage.put("fd->"+key, (String) fdIno.get(key));
                }
                keys = thread.keySet();
                for(String key : keys) {
                    crashExtMessage.put("thread->"+key, (String) thread.get(key));
                }
                crashExtMessage.put("status->",DiagnosticsUtil.readStatus());
                return crashExtMessage;
            }
        });

        // Uploads only from the process whose name equals the package name, or when the name could
        // not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, ServiceLocator.getBuglyConfig().getAppId(), false, strategy);
    }
    private void initProxy() {
        ServiceLocator.initServices(this);
    }
    private void initDebugLog() {
        DebugLog.init(this)
                .setLogLevel(ServiceLocator.isFeatureOff())
                .setShowBorder(false);
    }

    private void initDownloader(){
        DownloadManager.INSTANCE
                .setDelegate(new DownloadManagerImpl())
                .init(this);
    }

    private void preloadClass() {
        try {
            Class.forName("com.jalnelia.aclass.utils.d0");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: debug logging comes first so later steps can log, and
     * ServiceLocator.initServices runs before initAutoSize, initDebugLog's callers and every other
     * ServiceLocator read below.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
        disableHiddenApiWarning();

        // ServiceLocator.isFeatureOff() is read here to set the log level.
        initDebugLog();





        LifecycleApi.init(this);
        initProxy();
        initAutoSize();
        initDownloader();
        if(ServiceLocator.isFeatureOff()){
            ARouter.openLog();
            ARouter.openDebug();
        } else {
            CrashReporter.getInstance().init(this);
        }

        // The executor is set before ARouter.init, so routing work uses the IO executor from the
        // start.
        ARouter.setExecutor(AppExecutors.INSTANCE.getIoExecutor());
        ARouter.init(this);

        CrashReporter.getInstance().init(this);
        RecorderLog.logInfo("YKApplication", "onCreate() " + this);
        RecorderLog.logInfo("YKApplication", "onCreate() " + "yttest" + " test version 0204");
        preloadClass();
        AppEnvironment.getInstance(this);
        startYkService();
        // Crash reporting starts at once for a user who has already agreed (an account is stored).
        initCrashReport();

        AuUtil.logLoaded();

        // The debug menu and its actions are registered only when ServiceLocator.isFeatureOff() is
        // true.
        if(ServiceLocator.isFeatureOff()) {
            new DebugMenu.Builder().setPageProvider( new AppPageProvider(this))
                    .setRegisterProvider(new RegisterDebugProviderImp())
                    .setIgnoreProvider(new IgnorePageProviderImp())
                    .build().start();
            DebugMenu.addAction("关启 autoSize", () -> {
                ServiceLocator.getFeatureToggle().setEnabled(!ServiceLocator.getFeatureToggle().isEnabled());
                ToastUtils.showToastText(YKApplication.getInstance(), "auto size :" + ServiceLocator.getFeatureToggle().isEnabled());
            });

            // Each PDF action only sets MuPdfCore.defaultLibrary and shows a toast.
            DebugMenu.addAction("切换到pdf V1.19.1", () -> {
                MuPdfCore.defaultLibrary = MuPdfCore.libraryNameLatest;
                ToastUtils.showToastText(YKApplication.getInstance(), "当前新PDF库 V1.19.1");
            });
            DebugMenu.addAction("切换到mupdf 1.14.1库", () -> {
                    MuPdfCore.defaultLibrary = MuPdfCore.libraryName;
                    ToastUtils.showToastText(YKApplication.getInstance(), "当前老PDF V1.14.1");
            });
            DebugMenu.addAction("切换到老pdf V1.9a", () -> {
                MuPdfCore.defaultLibrary = MuPdfCore.libraryNameLegacy;
                ToastUtils.showToastText(YKApplication.getInstance(), "当前老PDF V1.9a");
            });
            DebugMenu.addAction("切换到iumpdf", () -> {
                MuPdfCore.defaultLibrary = MuPdfCore.libraryNameAlt;
                ToastUtils.showToastText(YKApplication.getInstance(), "当前pdf_ium");
            });
            // Divides by zero to throw an ArithmeticException, which exercises the crash handling
            // set up above.
            DebugMenu.addAction("test crash", new Runnable() {
                    @Override
                    public void run() {
                        int crash = 1/ 0;
                    }
                });
            // Flips the stored USE_MOCK_API flag, which defaults to false, and shows the new
            // value.
            DebugMenu.addAction("mock api", new Runnable() {
                    @Override
                    public void run() {
                        getInstance().putBoolean(HttpKeys.USE_MOCK_API,
                                !getInstance().getBoolean(HttpKeys.USE_MOCK_API, false));
                        ToastUtils.showToastText(getApplicationContext(),
                                "mock api is " + getInstance().getBoolean(HttpKeys.USE_MOCK_API, false));
                    }
                });
            DebugMenu.addAction("sys info", new Runnable() {
                    @Override
                    public void run() {
                        DiagnosticsUtil.logTraceStart();
                    }
                });
            DebugMenu.addAction("save smap", new Runnable() {
                    @Override
                    public void run() {
                        // Writes the smaps text into the crash log directory under a file named
                        // after the current epoch millis plus ".text".
                        FileUtils.writeStringToFile(FileUtils.getCrashLogDir(), System.currentTimeMillis() + ".text", DiagnosticsUtil.readSmaps());
                    }
                });
        }


        // Runs only when ServiceLocator.isFeatureOff() is false and the stored server_id is 2. It
        // resets the server to 1, turns off auto_login and resets progress tracking. A missing key
        // reads as 1, so it does not trigger.
        if (!ServiceLocator.isFeatureOff() && getInstance().getInt("server_id", 1) == 2) {
            ServiceLocator.getPreferenceStore().putInt("server_id", 1);
            ServiceLocator.getServerSelector().setServer(1);
            ServiceLocator.getPreferenceStore().putBoolean("auto_login", false);
            ServiceLocator.getProgressTracker().reset();
        }


    }

    /**
     * Each accessor fetches the SpStore for sInstance on every call. getString below returns null
     * for a missing key.
     */
    public int getInt(String key, int defaultInt){

        return com.base.utils.SpStore.getInstance(sInstance).getInt(key, defaultInt);
    }

    public void putInt(String key, int value){

        com.base.utils.SpStore.getInstance(sInstance).putInt(key, value);
    }

    public long getLong(String key, long defaultLong){
        return com.base.utils.SpStore.getInstance(sInstance).getLong(key, defaultLong);
    }

    public void putLong(String key, long value){
        com.base.utils.SpStore.getInstance(sInstance).putLong(key, value);
    }

    public String getString(String key){
        return com.base.utils.SpStore.getInstance(sInstance).getString(key, null);
    }

    public void putString(String key, String value){

        com.base.utils.SpStore.getInstance(sInstance).putString(key, value);
    }
    public boolean  getBoolean(String key,boolean defaultBoolean){
        return com.base.utils.SpStore.getInstance(sInstance).getBoolean(key, defaultBoolean);
    }
    public void putBoolean(String key,boolean value){
        com.base.utils.SpStore.getInstance(sInstance).putBoolean(key, value);
    }

    /**
     * Reuses an existing instance and calls onCreate2 on every call, including when the service is
     * already running.
     */
    public void startYkService(){
        RecorderLog.logInfo("YKApplication", "startYkService");
        if(ykService == null) {
            ykService = new YkService();
        }
        ykService.onCreate2(this);
    }

    /**
     * Clearing the field after onDestroy2 makes the next startYkService build a new YkService.
     */
    public void stopYkService(){
        if(ykService != null) {
            ykService.onDestroy2();
            ykService = null;
        }
    }

    //关闭指定activity
    public void finishActivity(Class<?> clz) {
        // Matches the exact class only, so subclasses are not finished, and every matching
        // activity in the stack is finished.
        for (Activity activity : activityStack) {
            if (activity.getClass() == clz) {
                activity.finish();
            }
        }
    }

    /**
     * Returns the first MainActivity, or subclass, in stack order, and null if none is open.
     */
    public MainActivity getMainActivity(){
        for (Activity activity : activityStack) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;

    }
}
