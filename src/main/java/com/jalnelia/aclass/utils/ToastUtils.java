/*
 * Thin wrappers that all reach the base library's toast helper, either directly or through
 * showToastTextAt. The resource-id variants first resolve the text with the given context.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;
import android.widget.Toast;


@Deprecated
public class ToastUtils {

    public static void showToastWithDuration(Context context, String text, int duration,
                                             boolean selfDefined) {
        com.base.utils.ToastUtils.INSTANCE.showIconToast(context, text, duration, selfDefined);
    }

    public static void showToastWithPosition(Context context, String text, int gravity,
                                             int duration, int xOffset, int yOffset) {
        com.base.utils.ToastUtils.INSTANCE.postToast(context, text, gravity, duration, xOffset, yOffset);
    }

    public static void showToastResId(Context context, int resId) {
        showToastTextWithDuration(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastResIdWithDuration(Context context, int resId, int duration) {
        showToastTextWithDuration(context, context.getString(resId), duration);
    }

    public static void showToastResIdWithOffset(Context context, int resId, int duration, int gravity) {
        // Both offsets are 0; only duration and gravity vary.
        showToastTextAt(context, context.getString(resId), duration, gravity, 0, 0);
    }

    public static void showToastText(Context context, String text) {
        showToastTextWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastTextWithDuration(Context context, String text, int duration) {
        // Default placement is gravity 80 with a vertical offset of 100 and no horizontal offset.
        showToastTextAt(context, text, duration, 80, 0, 100);
    }

    public static void showToastTextWithOffset(Context context, String text, int duration, int gravity) {
        showToastTextAt(context, text, duration, gravity, 0, 0);
    }

    /**
     * Takes duration before gravity, while showToastWithPosition takes gravity before duration,
     * and the call below swaps them. Keep this order when adding callers.
     */
    public static void showToastTextAt(Context context, String text, int duration, int gravity,
                                       int xOffset, int yOffset) {
        showToastWithPosition(context, text, gravity, duration, xOffset, yOffset);
    }
}
