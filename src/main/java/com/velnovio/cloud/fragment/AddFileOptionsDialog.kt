/*
 * Offers ways to add content under cloudFile: creating a folder through AddFolderDialogFragment,
 * or picking files through two FileChooser flows whose paths go to UploadProgressDialog.
 * folderEnabled and fileEnabled are read once in initView, so callers set them, along with
 * cloudFile and the callback, before the view is built. The same callback is passed on to the
 * folder dialog or run when an upload reports back.
 */
package com.velnovio.cloud.fragment

import android.app.Activity
import android.view.View
import com.base.fragment.BaseFragment
import com.velnovio.base.extensions.enterFullScreenImmersive
import com.velnovio.base.extensions.setViewEnabled
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.FileChooser
import com.velnovio.proxy.ServiceLocator
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * 选择添加方式
 */
class AddFileOptionsDialog : BaseFragment() {

    /**
     * Target folder for new items, passed on as it is, null included.
     */
    var cloudFile: CloudDiverFile? = null
    private var callback: Action? = null
    private var folderOption: View? = null
    private var fileOption: View? = null
    private var addFolderListener: View.OnClickListener? = null
    private var pickPhotoListener: View.OnClickListener? = null
    private var pickFileListener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null
    var folderEnabled: Boolean = true
    var fileEnabled: Boolean = true
    override fun getLayoutId(): Int = CloudLayouts.dialog_base

    fun setCallback(callBack: Action) {
        callback = callBack
    }

    override fun createView(): View = View.inflate(context, CloudLayouts.dialog_add_file, null)

    override fun onResume() {
        super.onResume()
        enterFullScreenImmersive()
    }

    override fun initView(view: View) {
        super.initView(view)
        setTitle(getString(CloudStrings.add_file_title))
        folderOption = view.findViewById(CloudIds.folder_option)
        fileOption = view.findViewById(CloudIds.file_option)
        // Enabled state is applied once here; later changes to the flags do not reach the shown
        // views.
        folderOption?.let { setViewEnabled(it, folderEnabled) }
        fileOption?.let { setViewEnabled(it, fileEnabled) }
        folderOption?.setOnClickListener {
            addFolderListener?.onClick(it)
            // This dialog closes first, and the folder dialog is shown on the parent's fragment
            // manager, so it does not depend on this fragment.
            dismiss()
            AddFolderDialogFragment().apply {
                this@AddFileOptionsDialog.cloudFile.let { setParentFile(it) }
                setCallback(this@AddFileOptionsDialog.callback)
            }.show(parentFragmentManager)
        }
        view.findViewById<View>(CloudIds.pick_photo)?.setOnClickListener {
            pickPhotoListener?.onClick(it)
            ServiceLocator.getService(FileChooser::class.java).chooseFileFromFragment(this@AddFileOptionsDialog, 3, false) { result ->
                val data = result.data
                // Only an OK result that carries data is handled; a cancel leaves this dialog
                // open.
                if (result.resultCode == Activity.RESULT_OK && data != null) {
                    val files = ServiceLocator.getService(FileChooser::class.java).getPaths(context, data)
                    // For a non-empty path list the paths are spread into create as varargs; its
                    // Boolean is ignored, so the callback runs whatever it reports.
                    if (files?.size!! > 0) {
                        files?.let {
                            UploadProgressDialog.create(context, this@AddFileOptionsDialog.cloudFile,
                                Consumer<Boolean> { callback?.run() }, *it)
                        }
                        // Unlike dismiss, this does not throw if state was already saved when the
                        // result arrived.
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
        view.findViewById<View>(CloudIds.pick_file)?.setOnClickListener {
            pickFileListener?.onClick(it)
            ServiceLocator.getService(FileChooser::class.java).pickImageFromFragment(this@AddFileOptionsDialog) { result ->
                val data = result.data
                if (result.resultCode == Activity.RESULT_OK && data != null) {
                    // This flow reads its paths from the "paths" extra, and it dismisses on any OK
                    // result with data, even if that extra is absent.
                    val files = data.getStringArrayListExtra("paths")
                    files?.let {
                        UploadProgressDialog.create(context, this@AddFileOptionsDialog.cloudFile,
                            Consumer<Boolean> { callback!!.run() }, *files.toTypedArray())
                    }
                    dismiss()
                }
            }
        }
        fileOption?.setOnClickListener { cancelListener?.onClick(it) }
    }

    /**
     * Empty, so this dialog never raises the soft keyboard.
     */
    override fun showKeyboard() {
    }
}
