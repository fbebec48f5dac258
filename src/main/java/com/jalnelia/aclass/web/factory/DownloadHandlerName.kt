/*
 * Makes sure storage permission is granted before a download starts. startDownload creates a
 * PermissionHelper on first use and calls the subclass's handleDownload at once if permission is
 * already held. Otherwise it asks for permission: a grant runs handleDownload, and a denial shows
 * a dialog that leads to the app settings. The dialog is built on the main thread and replaces any
 * dialog still showing. When the context is a LifecycleOwner, the dialog is closed when that owner
 * is destroyed.
 */
package com.jalnelia.aclass.web.factory

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.base.view.MessageDialog
import com.common.entity.DownLoadHandlerBean
import com.luck.picture.lib.R
import com.velnovio.utils.PermissionHelper
import com.velnovio.utils.ThreadUtils
import com.base.common.web.JsCallback
import com.base.common.web.factory.BaseDownloadHandler

abstract class DownloadHandlerName(
    context: Context?,
    val bean: DownLoadHandlerBean?,
    responseCallback: JsCallback
) : BaseDownloadHandler(context, responseCallback) {

    /**
     * Set on the first startDownload call and reused after that. The dialog's confirm action
     * depends on it already existing.
     */
    private var permissionHelper: PermissionHelper? = null

    /**
     * Holds the latest dialog so that a new dialog, or the lifecycle observer, can dismiss it.
     */
    private var dialog: MessageDialog? = null

    /**
     * 显示申请权限的弹框
     */
    private fun showPermissionDialog(message: String) {
        // Posting here builds and shows the dialog on the main thread, whichever thread calls this
        // method.
        ThreadUtils.postToMainThread {
            // Closing the old dialog before the field is reassigned keeps it from staying open
            // with nothing referring to it.
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
            dialog = MessageDialog.Builder(context, R.style.CommonDialog)
                .setTitle(message)
                .setConfirmText(context?.getString(R.string.str_to_setting))
                .setConfirmListener {
                    dialog?.dismiss()
                    permissionHelper?.openAppSettings()
                }
                .setCancelListener {
                    dialog?.dismiss()
                    Toast.makeText(context, context?.getString(R.string.str_cancle_permission), Toast.LENGTH_LONG).show()
                }
                .build()
            dialog?.show()

            // Each call adds another observer, and only a context that is a LifecycleOwner gets
            // automatic dismissal.
            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        if (dialog?.isShowing == true) {
                            dialog?.dismiss()
                        }
                    }
                })
            }
        }
    }

    /**
     * 申请权限
     */
    override fun startDownload() {
        if (permissionHelper == null) {
            permissionHelper = PermissionHelper(context)
        }
        if (permissionHelper?.hasStoragePermission() == true) {
            handleDownload()
        } else {
            permissionHelper?.requestStoragePermission {
                if (it) {
                    handleDownload()
                } else {
                    // The !! throws if context is null when permission is denied.
                    showPermissionDialog(context!!.getString(R.string.str_upload_file_need_storage))
                }
            }
        }
    }

    /**
     * 准备好后下载处理
     */
    abstract fun handleDownload()
}
