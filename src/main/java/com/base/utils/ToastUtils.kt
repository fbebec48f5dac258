/*
 * Shows toasts with custom layouts and keeps only one on screen at a time. Most public methods
 * resolve string resources on the calling thread, fill in defaults and funnel into postToast,
 * which posts to the main thread and calls showToastInternal. showIconToast builds its own icon
 * layout inside its posted task. Both display paths cancel the toast held in currentToast before
 * showing and storing the new one, and cancelToast dismisses that stored toast.
 */
package com.base.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.base.common.BaseLayouts
import com.base.common.DrawableIds
import com.base.common.ViewIds
import com.velnovio.utils.ThreadUtils
import me.jessyan.autosize.AutoSizeCompat

object ToastUtils {
    /**
     * The one toast slot shared by every display path. It is written only where a toast is shown,
     * and it still points at the last toast after cancelToast.
     */
    private var currentToast: Toast? = null

    /**
     * 在UI线程显示带图标的Toast。
     *
     * @param toastContext Context
     * @param message      String
     * @param duration     时长
     * @param success      true时显示成功图标，false时显示警告图标。
     */
    fun showIconToast(
        toastContext: Context?, message: String?, duration: Int,
        success: Boolean
    ) {
        // With a null context the posted task does nothing, so no toast appears and no error is
        // reported.
        ThreadUtils.postToMainThread(Runnable {
            if (toastContext != null) {
                // The text given to makeText is empty because the custom view below supplies the
                // icon and the message.
                val newToast = Toast.makeText(toastContext, "", duration)
                val toastView = View.inflate(toastContext, BaseLayouts.toast_with_icon, null) as FrameLayout
                val imageView = toastView.findViewById<View>(ViewIds.toast_icon) as ImageView
                val textView = toastView.findViewById<View>(ViewIds.toast_message) as TextView
                if (success) {
                    imageView.setImageResource(DrawableIds.ic_toast_success)
                } else {
                    imageView.setImageResource(DrawableIds.ic_toast_warning)
                }
                textView.text = message
                newToast.setView(toastView)
                newToast.setDuration(duration)
                // 设置Toast的位置,此处将Toast置于中间，X轴和Y轴方向都不偏移。
                newToast.setGravity(Gravity.CENTER, 0, 0)
                // Cancelling the previous toast first stops a quick series of calls from queueing
                // several toasts one after another.
                if (currentToast != null) {
                    currentToast!!.cancel()
                }
                currentToast = newToast
                currentToast!!.show()
            }
        })
    }

    /**
     *  在UI线程显示Toast。
     *
     * @param toastContext 本应用的Context
     * @param message      显示的文本
     * @param gravity      Gravity方式，如Gravity.BOTTOM。
     * @param duration     时长
     * @param xOffset      在X轴方向的像素偏移
     * @param yOffset      在Y轴方向的像素偏移
     */
    fun postToast(
        toastContext: Context?, message: String?, gravity: Int, duration: Int, xOffset: Int, yOffset: Int
    ) {
        ThreadUtils.postToMainThread(Runnable {
            if (toastContext != null) {
                showToastInternal(toastContext, duration, message, gravity, xOffset, yOffset)
            }
        })
    }

    /**
     * 显示短时提示。
     *
     * @param context      本应用的Context
     * @param stringResId  显示的资源id
     */
    fun showToastResource(context: Context, @StringRes stringResId: Int) {
        // Takes every default of showToastWithOffsets: short duration, bottom gravity, x offset 0
        // and y offset 100.
        showToastWithOffsets(context, context.getString(stringResId))
    }

    /**
     * 显示指定时长的提示。
     *
     * @param context      本应用的Context
     * @param stringResId  显示的资源id
     * @param duration     指定的显示时长
     */
    fun showToastResourceDuration(
        context: Context, @StringRes stringResId: Int,
        duration: Int
    ) {
        showToastWithOffsets(
            context, context.getString(stringResId),
            duration
        )
    }

    /**
     * 显示指定时长和指定位置的提示文本。
     *
     * @param context      本应用的Context
     * @param stringResId  显示的资源id
     * @param duration     指定的显示时长
     * @param gravity      Gravity方式，如Gravity.BOTTOM。
     */
    fun showToastResourceAt(
        context: Context, @StringRes stringResId: Int,
        duration: Int, gravity: Int
    ) {
        // Passes both offsets as 0, so a bottom toast made here sits at the edge rather than 100
        // pixels up as with the defaults.
        showToastWithOffsets(
            context,
            context.getString(stringResId), duration, gravity, 0, 0
        )
    }

    /**
     * 显示文字提示，并指定时长。
     *
     * @param toastContext 本应用的Context
     * @param message      显示的文本
     * @param duration     时长
     * @param gravity      Gravity方式，如Gravity.BOTTOM。
     */
    fun showToastText(
        toastContext: Context?, message: String?, duration: Int,
        gravity: Int
    ) {
        showToastWithOffsets(toastContext, message, duration, gravity, 0, 0)
    }

    /**
     * 在UI线程显示Toast。
     *
     * @param toastContext 本应用的Context
     * @param message      显示的文本
     * @param duration     时长，默认为0。
     * @param gravity      Gravity方式，默认为Gravity.BOTTOM。
     * @param xOffset      在X轴方向的像素偏移
     * @param yOffset      在Y轴方向的像素偏移
     */
    fun showToastWithOffsets(
        toastContext: Context?,
        message: String?,
        duration: Int = Toast.LENGTH_SHORT,
        gravity: Int = Gravity.BOTTOM,
        xOffset: Int = 0,
        yOffset: Int = 100,
    ) {
        // Mind the argument order: postToast takes gravity before duration, while
        // showToastInternal takes duration before message and gravity.
        postToast(toastContext, message, gravity, duration, xOffset, yOffset)
    }

    /**
     * 在底部位置显示提示。
     *
     * @param context      本应用的Context
     * @param text         显示的文本
     * @param duration     时长
     */
    fun showBottomToast(context: Context, text: String, duration: Int) {
        // Unlike the other show methods, this runs on the calling thread without posting, so calls
        // belong on the main thread.
        showToastInternal(context, duration, text, Gravity.BOTTOM, 0, 100)
    }

    /**
     * 取消显示Toast。
     */
    fun cancelToast() {
        // Only the toast in currentToast is cancelled. The field is not cleared, so a later call
        // cancels that same toast again.
        if (currentToast != null) {
            currentToast!!.cancel()
        }
    }

    /**
     * 在当前线程显示Toast，并取消上一个Toast。
     */
    private fun showToastInternal(
        context: Context?, duration: Int, message: String?,
        gravity: Int, xOffset: Int, yOffset: Int
    ) {
        if (context != null) {
            // AndroidAutoSize adaptation is cancelled on these resources before inflating, so the
            // toast layout uses the unadapted density.
            AutoSizeCompat.cancelAdapt(context.resources)
            val newToast = Toast.makeText(context.applicationContext, "", duration)
            val toastView = View.inflate(
                context.applicationContext,
                BaseLayouts.toast_text,
                null
            ) as FrameLayout
            // Relies on BaseLayouts.toast_text having the message TextView as the first child of
            // its root FrameLayout.
            val textView = toastView.getChildAt(0) as TextView
            textView.text = message
            newToast.setView(toastView)
            newToast.setDuration(duration)
            // 按传入的gravity和偏移量设置Toast的位置。
            newToast.setGravity(gravity, xOffset, yOffset)
            if (currentToast != null) {
                currentToast!!.cancel()
            }
            currentToast = newToast
            currentToast!!.show()
        }
    }
}
