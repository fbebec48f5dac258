/*
 * Holds process-wide device and environment data in a lazily created singleton. It stores screen
 * metrics read once from the default display, a network type forwarded to ServerUrls, a selected
 * index, and an AppState that receives listeners. The static URL tables are filled at class load
 * and can be refilled later. peekInstance returns null until getInstance has run, and callers such
 * as the updater and the view helpers use its result without a null check.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.base.utils.StringUtils;
import com.jalnelia.aclass.http.ServerUrls;

public class AppEnvironment {
    private static final String[] apiUrls = new String[3];
    private static final String[] httpUrls = new String[3];
    private static final String[] rtcUrls = new String[3];
    private static final String[] webUrls = new String[3];
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AppEnvironment instance;
    private float density;
    private int densityDpi;
    private int screenWidth;
    private int screenHeight;
    private AppState appState;

    static {
        initApiUrls("", "");
        initWebUrls("", "");
    }

    /**
     * Metrics are captured only here, so later display changes are not reflected in the stored
     * density or size.
     */
    private AppEnvironment(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        appState = new AppState();
    }

    public static AppEnvironment getInstance(Context context) {
        if (instance == null) {
            synchronized (AppEnvironment.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the
                    // long-lived singleton never keeps an activity alive.
                    instance = new AppEnvironment(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static AppEnvironment peekInstance() {
        return instance;
    }

    /**
     * Each table has three slots: slot 0 is a fixed host, slot 1 is built from onLine2 and slot 2
     * from onLine1. The http table uses port 8601 for slot 0 and 8600 for the others, and rtc slot
     * 0 alone uses plain http.
     */
    public static void initApiUrls(String onLine1, String onLine2) {
        apiUrls[0] = "https://172.16.31.203:9667/";
        apiUrls[1] = "https://" + onLine2 + ":9667/";
        apiUrls[2] = "https://" + onLine1 + ":9667/";

        httpUrls[0] = "http://172.16.31.203:8601/";
        httpUrls[1] = "http://" + onLine2 + ":8600/";
        httpUrls[2] = "http://" + onLine1 + ":8600/";

        rtcUrls[0] = "http://172.16.31.203:10300/";
        rtcUrls[1] = "https://" + onLine2 + ":10300/";
        rtcUrls[2] = "https://" + onLine1 + ":10300/";
    }

    /**
     * Slots 0 and 1 both come from onLine2; onLine1 fills only slot 2.
     */
    public static void initWebUrls(String onLine1, String onLine2) {
        webUrls[0] = "http://" + onLine2;
        webUrls[1] = "http://" + onLine2;
        webUrls[2] = "http://" + onLine1;
    }

    public String buildUrl(String subUrl) {
        String url = ServerUrls.getBaseUrl();
        return url + subUrl;
    }

    /**
     * When the network type is 2, the raw string is returned even if formatting was requested.
     */
    public String getAppVersion(boolean formatting) {
        String version = "1.1.0.0";
        if (getNetworkType() == 2) {
            return version;
        }
        if (formatting) {
            return StringUtils.formatVersion(version);
        } else {
            return version;
        }
    }

    private Context context;
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public float getDensity() {
        return density;
    }

    public void registerListener(AppState.StateListener listener) {
        appState.setListener(listener);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private int networkType;
    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int type) {
        // The same type also goes to ServerUrls.setServerType, keeping both in step.
        this.networkType = type;
        ServerUrls.setServerType(type);
    }

    /**
     * Maps 0 to 2, 1 to 1 and 2 to 3; any other input gives -1.
     */
    public static int convertNetworkType(int netType) {
        switch (netType) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 2:
                return 3;
        }
        return -1;
    }
}
