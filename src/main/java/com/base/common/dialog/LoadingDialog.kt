/*
 * Shows a short-lived dialog with an icon and a message that reports success or failure, then
 * closes itself. The usual path is create, which calls showMessage. showMessage shows the window,
 * then posts the text and icon update and a one-second auto-dismiss to the main-thread scheduler.
 * When that delay ends, the dismiss task notifies listener only if the dialog is still showing.
 * show sets the not-focusable flag before attaching the window and clears it afterwards, with the
 * immersive flags applied in between.
 */
package com.base.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.base.common.BaseLayouts
import com.base.common.DialogStyles
import com.base.common.DrawableIds
import com.base.common.StringIds
import com.base.common.ViewIds
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The theme defaults to DialogStyles.loadingDialogTheme when no themeResId is passed.
 */
class LoadingDialog(context: Context, themeResId: Int = DialogStyles.loadingDialogTheme) : Dialog(context, themeResId) {
    /**
     * When true, show applies the immersive system UI flags to the decor view right after
     * super.show.
     */
    private var fullscreenEnabled = true
    private var contentView: View? = null
    private var messageView: TextView? = null
    private var iconView: ImageView? = null
    /**
     * callback which will be triggered when this dialog is done showing message.
     */
    var listener: DismissListener? = null

    /**
     * The views are inflated in the constructor, so messageView and iconView already exist before
     * showMessage posts its update.
     */
    init {
        initViews()
    }

    /**
     * Runs on the main thread scheduler after 1000 ms; the listener fires only if the dialog is
     * still showing, so a manual dismiss first suppresses the callback.
     */
    private fun scheduleAutoDismiss() {
        val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
        val runnable: Runnable = Runnable {

            // dismiss dialog automatically if it is not dismissed manually yet.
            if (isShowing) {
                listener?.onDismiss()
                dismiss();
            }

        }
        // dismiss dialog after 1 second.
        mainScheduler.scheduleDirect(runnable, 1000, TimeUnit.MILLISECONDS);
    }

    private fun hideSystemUi(target: View) {
        // The flag set includes SYSTEM_UI_FLAG_IMMERSIVE_STICKY, which exists only from KitKat, so
        // older versions keep the default system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            target.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    private fun showSuccess(message: String?) {
        val uiThreadScheduler: Scheduler = AndroidSchedulers.mainThread()
        // The text and icon are set in a posted task, so they change on a later main-loop pass
        // after show. A null or empty message falls back to StringIds.defaultSuccess.
        uiThreadScheduler.scheduleDirect(Runnable {
            if (!TextUtils.isEmpty(message)) {
                messageView?.text = message
            } else {
                messageView?.setText(StringIds.defaultSuccess)
            }
            iconView?.setImageResource(DrawableIds.iconSuccess);
        });
        scheduleAutoDismiss()
    }

    private fun showFailure(message: String?) {
        val uiThreadScheduler = AndroidSchedulers.mainThread()
        // Same flow as showSuccess, but with the failure string and failure icon.
        uiThreadScheduler.scheduleDirect(Runnable {
            if (!TextUtils.isEmpty(message)) {
                messageView?.text = message
            } else {
                messageView?.setText(StringIds.defaultFailure);
            }
            iconView?.setImageResource(DrawableIds.iconFailure);
        })
        scheduleAutoDismiss()
    }

    fun initViews() {
        // initViews is public, so calling it again inflates a fresh layout and replaces the
        // content and both view references.
        contentView = LayoutInflater.from(context).inflate(BaseLayouts.loadingDialog, null)
        messageView = contentView?.findViewById(ViewIds.message)
        iconView = contentView?.findViewById(ViewIds.icon)

        setContentView(contentView!!)
    }

    fun showMessage(isFailure: Boolean, message: String?) {
        // If show returns early for a finishing Activity, the posted updates still run. The
        // auto-dismiss then finds isShowing false, so the listener never fires.
        show()
        if (isFailure) showFailure(message) else showSuccess(message)
    }

    override fun show() {
        // Set the dialog to not focusable.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        val context: Context? = context
        // Showing a dialog over a finishing Activity can fail for lack of a valid window token, so
        // show returns without attaching the window.
        if (context != null && context is Activity) {
            val activity: Activity = context
            if (activity.isFinishing()) {
                return
            }
        }

        super.show()

        // This runs after super.show because the decor view only receives the visibility flags
        // once the window is attached.
        if (fullscreenEnabled) {
            window?.apply {
                val decorView: View? = decorView
                if (decorView != null) {
                    hideSystemUi(decorView)
                }
            }
        }

        // Clear the not focusable flag from the window.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * callback will be triggered when this dialog is done showing message.
     */
    interface DismissListener {
        /**
         * Called on the main thread just before the automatic dismiss. It is not called if the
         * dialog was already dismissed by then.
         */
        fun onDismiss()
    }

    companion object {
        /**
         * LoadingDialog factory
         */
        fun create(
            context: Context,
            isFailure: Boolean,
            message: String?,
            listener: DismissListener?,
        ): LoadingDialog {
            val progressDialog = LoadingDialog(context)
            // Touches outside the dialog do not close it, so it normally disappears through the
            // timed dismiss.
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.showMessage(isFailure, message)
            // The listener is set after showMessage. This still works when create runs on the main
            // thread, because the listener is read only when the delayed task runs 1000 ms later.
            progressDialog.listener = listener
            return progressDialog
        }
    }

}
