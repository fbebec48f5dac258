/*
 * Changes the status bar of an Activity window and measures its height. Background changes clear
 * the translucent flag and set a color on API 21 and above. Icon darkness goes through one of
 * three paths chosen by RomUtils.getRomType, two of which use reflection on vendor window fields.
 * Height is read from the platform dimen resource, with reflection as a fallback, and
 * applyStatusBarPadding uses it to push content below a bar that the layout flags let it draw
 * under. Reflection failures are absorbed and reported only as false or 0.
 */
package com.velnovio.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velnovio.base.utils.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {
    public static void setTransparentStatusBar(Activity activity){
        // Below API 21 a solid color cannot be set, so the translucent flag is used instead.
        if (Build.VERSION.SDK_INT >= 21){
            applyStatusBarColor(activity, Color.TRANSPARENT);
        }else{
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // setSystemUiVisibility replaces the whole flag set, so any earlier light-status-bar flag
        // is cleared here. Call setStatusBarDarkMode after this method, not before.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Returns the first positive height found, trying the resource lookup before reflection. It
     * returns 0 when both fail, which leaves applyStatusBarPadding's padding unchanged.
     */
    public static int getStatusBarHeight(Context context){
        int height = getStatusBarHeightByResource(context);

        if (height > 0){
            return height;
        }

        height = getStatusBarHeightByReflection(context);

        if (height > 0){
            return height;
        }

        return 0;
    }

    /**
     * 通过反射获取状态栏高度
     */
    private static int getStatusBarHeightByReflection(Context context){
        Class<?> clz;
        Object obj;
        Field field;
        int result = 0;
        int height = 0;
        try {
            // Any failure, such as a missing class, a missing field or denied access, is caught
            // below and leaves height at 0.
            clz = Class.forName("com.android.internal.R$dimen");
            obj = clz.newInstance();
            field = clz.getField("status_bar_height");
            // The field holds a dimen resource id, which is then turned into a pixel size for this
            // context's display.
            result = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(result);
        } catch (Exception e){
            e.printStackTrace();
        }
        return height;
    }

    /**
     * 通过资源反射获取
     */
    private static int getStatusBarHeightByResource(Context context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, so only positive ids are resolved.
        if (resourceId > 0){
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static void setDecorViewLightMode(Activity activity, boolean dark){
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (dark){
            // With dark true, the light-status-bar flag asks for dark icons. With false that flag
            // is dropped and LAYOUT_STABLE is used instead.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private static boolean setMeizuDarkMode(Activity activity, boolean isDark){
        if (activity == null) {
            return false;
        }
        boolean ret = false;
        WindowManager.LayoutParams lp;
        Field darkFlag;
        Field meizuFlags;
        try{
            lp = activity.getWindow().getAttributes();
            darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);

            // The bit is read from a static field, hence the null receiver. The flags are read
            // from the window's own attributes object, and the bit is OR-ed in for dark or masked
            // out otherwise.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if(isDark){
                value |= bit;
            }else{
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // Writing the attributes back is what applies the change to the window. On any
            // exception before this point the window is left as it was and false is returned.
            activity.getWindow().setAttributes(lp);
            ret = true;
        }catch(Exception e){

        }
        return ret;
    }

    public static void setStatusBarDarkMode(Activity activity, boolean dark){
        // Does nothing below API 19 or when the ROM type is not 1, 2 or 3. The boolean results of
        // the handlers are discarded.
        if (Build.VERSION.SDK_INT >= 19){
            switch (RomUtils.getRomType()){
                case 1: // MIUI
                    setMiuiDarkMode(activity, dark);
                    break;
                case 2: // Flyme
                    setMeizuDarkMode(activity, dark);
                    break;
                case 3:
                    setDecorViewLightMode(activity, dark);
                    break;
            }
        }
    }

    /**
     * Miui系统
     */
    public static boolean setMiuiDarkMode(Activity activity, boolean dark){
        Window window = activity.getWindow();

        if (window != null){
            Class<?> clazz = window.getClass();

            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. Passing (flag, flag) sets those bits,
                // and (0, flag) clears only those bits and leaves the others alone.
                if (dark){
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                }else{
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e){
                return false;
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // On API 23 and above, when RomUtils reports support, the standard
                    // light-status-bar flag is set as well. Failures here are ignored, and true is
                    // still returned.
                    if (RomUtils.supportsLightStatusBarFlag()){
                        if (dark){
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }else{
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    }
                }
            } catch (Exception e){

            }

            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyStatusBarColor(Activity activity, int color){
        // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or
        // setStatusBarColor has no visible effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColorRes(Activity activity, int colorRes){
        // Does nothing below API 21. colorRes must be a color resource id, not a color value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    public static void applyStatusBarPadding(View view){
        int offset = getStatusBarHeight(view.getContext());
        // Adds to the existing top padding instead of replacing it, so each call stacks. With a
        // 16px top padding and a 72px bar it becomes 88px, and a second call makes it 160px.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset, view.getPaddingRight(), view.getPaddingBottom());
    }
}
