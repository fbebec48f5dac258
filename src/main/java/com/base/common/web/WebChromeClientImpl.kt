/*
 * Connects a WebView's media permission prompts and file inputs to Android runtime permissions and
 * to the FileChooser service from ServiceLocator. onPermissionRequest hands media requests to
 * grantMediaPermissions, which checks camera and then audio, granting only once each needed
 * permission is held. onShowFileChooser stores the page's callback in filePathCallback and secures
 * storage permission. chooseFile then opens the camera flow or the image picker, whose activity
 * results go back through the stored callback. Every denial ends in showErrorDialog, which keeps a
 * single MessageDialog that offers the app settings.
 */
package com.base.common.web

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.annotation.RequiresApi
import com.base.common.R
import com.base.common.log.Logger2
import com.base.view.MessageDialog
import com.velnovio.base.log.DebugLog
import com.velnovio.proxy.FileChooser
import com.velnovio.proxy.ServiceLocator
import com.velnovio.utils.PermissionHelper
import com.velnovio.utils.ThreadUtils
import com.base.common.utils.FileUtils
import java.io.File
import java.util.ArrayList

open class WebChromeClientImpl(private val context: Context?) : WebChromeClient() {

    /**
     * Created on first use by getPermissionHelper, so always read it through that method.
     */
    private lateinit var permissionHelper: PermissionHelper
    private var dialog: MessageDialog? = null
    /**
     * Replaced on each onShowFileChooser call and read by the picker and camera result callbacks.
     * Passing null tells the WebView the selection was cancelled.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Grants every resource in the request once audio permission is held, asking for it first if
     * needed. On refusal nothing is granted and the settings dialog appears.
     */
    private fun grantAudioPermission(request: PermissionRequest) {
        if (getPermissionHelper().hasAudioPermission()) {
            request.grant(request.resources)
        } else {
            getPermissionHelper().requestAudioPermission(ActivityResultCallback<Boolean> {
                if (it) {
                    request.grant(request.resources)
                } else {
                    context?.let {
                        showErrorDialog(it.getString(R.string.str_upload_file_need_audio))
                    }
                }
            })
        }

    }

    /**
     * Runs after camera permission is held. A request that also wants the microphone must still
     * pass the audio check.
     */
    private fun grantAfterCamera(request: PermissionRequest) {
        if (request.resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            grantAudioPermission(request)
        } else {
            request.grant(request.resources)
        }
    }

    private fun grantCameraPermission(request: PermissionRequest) {
        if (getPermissionHelper().hasCameraPermission()) {
            grantAfterCamera(request)
        } else {
            getPermissionHelper().requestCameraPermission(ActivityResultCallback<Boolean> {
                if (it) {
                    grantAfterCamera(request)
                } else {
                    context?.let {
                        showErrorDialog(it.getString(R.string.str_upload_file_need_camera))
                    }
                }
            })
        }
    }

    /**
     * Video capture is tested first, so a camera-plus-microphone request goes through the camera
     * check and then the audio check. Without capture resources, the whole request is granted as
     * soon as protected media or MIDI sysex appears; any other resource set gets no grant.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun grantMediaPermissions(request: PermissionRequest) {
        val resources: Array<String> = request.resources
        DebugLog.log(TAG, "" + resources)
        if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            grantCameraPermission(request)
            return
        }
        if (resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            grantAudioPermission(request)
            return
        }
        for (i in resources.indices) {
            if (TextUtils.equals("android.webkit.resource.PROTECTED_MEDIA_ID", resources[i])) {
                // 授权
                request.grant(request.resources)
                return
            } else if (TextUtils.equals(PermissionRequest.RESOURCE_MIDI_SYSEX, resources[i])) {
                // 授权
                request.grant(request.resources)
                return
            }
        }
    }

    /**
     * Only the first accept type is examined. If the FileChooser accepts it, the camera flow
     * starts; otherwise the image picker opens.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun chooseFile(acceptTypes: Array<String>) {
        if (ServiceLocator.getService(FileChooser::class.java).isAccepted(acceptTypes[0])) {
            launchCamera()
        } else {
            launchFilePicker(context)
        }
    }

    private fun launchFilePicker(context: Context?) {
        // The picker returns file paths in a "paths" string-list extra. Each path becomes a Uri
        // through FileUtils.getFileUri, so from API 24 they become content Uris; without a context
        // the slots stay null.
        ServiceLocator.getService(FileChooser::class.java).pickImage(context, ActivityResultCallback<ActivityResult> {
            if (it.resultCode == Activity.RESULT_OK) {
                val data = it.data
                if (data == null) {
                    return@ActivityResultCallback
                }
                try {
                    val paths: ArrayList<String>? = data.getStringArrayListExtra("paths")
                    // An OK result with no data or no paths returns without calling
                    // filePathCallback.
                    if (paths == null || paths.isEmpty()) {
                        return@ActivityResultCallback
                    }
                    val resultArray = arrayOfNulls<Uri>(paths.size)
                    for (i in paths.indices) {
                        val file = File(paths[i])
                        context?.let { c-> resultArray[i] = FileUtils.getFileUri(file, c) } ?: run {
                            resultArray[i] = null
                        }
                    }
                    this.filePathCallback?.onReceiveValue(resultArray as Array<Uri>?)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A cancelled picker sends null, so the WebView treats the chooser as cancelled.
            if (it.resultCode == Activity.RESULT_CANCELED) {
                this.filePathCallback?.onReceiveValue(null)
            }
        })

    }

    private fun launchCamera() {
        ServiceLocator.getService(FileChooser::class.java).chooseFile(context, 3, false, ActivityResultCallback<ActivityResult> {
            handleCaptureResult(it)
        })
    }

    /**
     * Open so subclasses can change how camera results reach the page. By default the FileChooser
     * turns the result Intent into Uris for filePathCallback, and a cancel sends null.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    open fun handleCaptureResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data == null) {
                return
            }
            try {
                val resultArray = ServiceLocator.getService(FileChooser::class.java).getUris(context, data)
                this.filePathCallback?.onReceiveValue(resultArray)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (result.resultCode == Activity.RESULT_CANCELED) {
            this.filePathCallback?.onReceiveValue(null)
        }

    }

    open fun dismissDialog() {
        if( dialog != null && dialog?.isShowing == true) dialog?.dismiss()
    }

    fun getContext(): Context? {
        return context
    }

    fun getPermissionHelper(): PermissionHelper {
        // Built lazily from the constructor context; later calls reuse the same helper.
        if (!this::permissionHelper.isInitialized) {
            permissionHelper = PermissionHelper(context)
        }
        return permissionHelper
    }

    fun showErrorDialog(title: String) {
        // Posted to the main thread so permission callbacks can call it. Any dialog already
        // showing is dismissed first, so at most one stays on screen. A non-null context is
        // required for the confirm text.
        ThreadUtils.postToMainThread{
            if (dialog != null && dialog?.isShowing == true) dialog?.dismiss()
            dialog = MessageDialog.Builder(getContext(), R.style.CommonDialog)
                .setTitle(title)
                .setConfirmText(getContext()!!.getString(R.string.go_settings))
                .setConfirmListener(View.OnClickListener {
                    // Confirm leads to the app settings; cancel only shows a permission-denied
                    // toast.
                    dialog?.dismiss()
                    getPermissionHelper().openAppSettings()
                })
                .setCancelListener(View.OnClickListener {
                    dialog?.dismiss()
                    getContext()?.let { Toast.makeText(it, it.getString(R.string.permission_denied), Toast.LENGTH_LONG).show() }
                })
                .build()
            dialog?.show()
        }

    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger2.debug(
            TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId()
        )
        // Returning false tells the WebView the message was not consumed, so its default console
        // handling still runs.
        return false
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 23, runtime permissions are checked before granting. On API 21 and 22 the
            // request is granted as is, because permissions there are granted at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                grantMediaPermissions(request)
            } else {
                request.grant(request.resources)
            }

        } else {
            super.onPermissionRequest(request)
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // On API 21 and later the chooser flow starts. If storage permission is denied, null
        // cancels the page's chooser and the settings dialog appears.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val acceptTypes: Array<String> = fileChooserParams.getAcceptTypes()
            if (getPermissionHelper().hasStoragePermission()) {
                chooseFile(acceptTypes)
            } else {
                getPermissionHelper().requestStoragePermission(ActivityResultCallback<Boolean> {
                    if (it) {
                        chooseFile(acceptTypes)
                    } else {
                        filePathCallback.onReceiveValue(null)
                        getContext()?.let { showErrorDialog(it.getString(R.string.str_upload_file_need_storage)) }
                    }
                })
            }
        }
        // Stored after the permission or chooser flow has started. The result callbacks read this
        // field, so they rely on arriving after this assignment. Returning true tells the WebView
        // the app owns the chooser and will answer through the callback.
        this.filePathCallback = filePathCallback
        return true
    }

    companion object {
        private const val TAG = "PxxWebChromeClient"
    }

}
