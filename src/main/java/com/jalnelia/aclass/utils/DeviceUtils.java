/*
 * Static helpers for device facts: supported CPU ABIs, the application context and its strings,
 * the packaging channel read by the Walle reader, and the full display size.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.meituan.android.walle.WalleChannelReader;
import com.jalnelia.aclass.YKApplication;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.Arrays;
import java.util.List;

public class DeviceUtils {
    public static List<String> getSupportedAbis() {
        String[] abis;
        // Before API 21, the list is built from CPU_ABI plus CPU_ABI2 when that is non-empty. A
        // null array becomes an empty list, and the returned list is fixed-size and backed by the
        // array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            String abi2 = Build.CPU_ABI2;
            if (!TextUtils.isEmpty(abi2)) {
                abis = new String[]{Build.CPU_ABI, abi2};
            } else {
                abis = new String[]{Build.CPU_ABI};
            }
        }
        if (abis == null) {
            abis = new String[0];
        }
        RecorderLog.logInfo("APP_LOG", "abi = " + Arrays.toString(abis));
        return Arrays.asList(abis);
    }

    public static Context getAppContext() {
        return YKApplication.getInstance();
    }

    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        // A null or empty channel becomes an empty string, so callers never receive null.
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        return channel;
    }

    public static String getAppString(int resId) {
        return YKApplication.getInstance().getString(resId);
    }

    public static long getScreenPixelSize() {
        Point size = DeviceUtils.getRealScreenSize();
        // Counts four bytes per pixel, so a 1920 by 1080 display gives 8,294,400.
        long pixelSize = size.x * size.y * 4;
        RecorderLog.logInfo("AppUtils", "getScreenPixelSize, screen pixel size is " + pixelSize + " byte");
        return pixelSize;
    }

    public static Point getRealScreenSize() {
        WindowManager wm = (WindowManager) YKApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes areas taken by system decorations, so it can exceed the usable
        // window size.
        display.getRealSize(size);
        return size;
    }
}
