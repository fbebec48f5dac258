/*
 * Puts a storage-permission gate in front of the download work that subclasses supply in
 * doDownload. startDownload runs doDownload at once when permission is already held, otherwise
 * requests it and runs doDownload only if granted. A refusal leads to a dialog, built on the main
 * thread, that either opens app settings or closes with a permission-denied toast. The
 * PermissionHelper is created on first use and reused on later calls of the same handler.
 */
package com.base.common.web.factory

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.base.common.DialogStyles
import com.base.common.R
import com.base.common.web.JsCallback
import com.base.view.MessageDialog
import com.common.entity.DownLoadHandlerBean
import com.velnovio.utils.PermissionHelper
import com.velnovio.utils.ThreadUtils

abstract class DownloadHandlerName(
    context: Context?,
    var bean: DownLoadHandlerBean?,
    responseCallback: JsCallback
) : BaseDownloadHandler(context, responseCallback) {

    /**
     * Created lazily from the context on the first startDownload and kept for the settings
     * shortcut in the dialog.
     */
    private var permissionHelper: PermissionHelper? = null
    private var dialog: MessageDialog? = null

    override fun startDownload() {
        if (permissionHelper == null) {
            permissionHelper = PermissionHelper(context)
        }
        if (permissionHelper?.hasStoragePermission() == true) {
            // Runs on the calling thread here, but inside the permission result callback on the
            // other path.
            doDownload()
        } else {
            permissionHelper?.requestStoragePermission(object : ActivityResultCallback<Boolean> {
                override fun onActivityResult(isGranted: Boolean) {
                    if (isGranted) {
                        doDownload()
                    } else {
                        showDialog(context!!.getString(R.string.storagePermissionNeeded))
                    }
                }
            })
        }
    }

    abstract fun doDownload()

    /**
     * Any dialog still showing is dismissed before the field is replaced, so at most one dialog
     * from this handler is visible.
     */
    private fun showDialog(message: String?) {
        ThreadUtils.postToMainThread(object : Runnable {
            override fun run() {

                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                }

                dialog = MessageDialog.Builder(context, DialogStyles.DEFAULT)
                    .setTitle(message)
                    .setConfirmText(
                        context?.getString(R.string.goToSettings)
                    )
                    .setConfirmListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            dialog?.dismiss()
                            permissionHelper?.openAppSettings()
                        }
                    })
                    .setCancelListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            dialog?.dismiss()
                            Toast.makeText(
                                context,
                                context?.getString(R.string.permissionDenied),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                    .build()
                dialog?.show()

                // Each call with a LifecycleOwner context registers another observer, and every
                // one reads the current dialog field when the owner is destroyed.
                if (context is LifecycleOwner) {
                    (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {

                            // 在Activity销毁时关闭Dialog
                            if (dialog?.isShowing == true) {
                                dialog?.dismiss()
                            }

                        }

                    })
                }
            }
        })
    }
}
