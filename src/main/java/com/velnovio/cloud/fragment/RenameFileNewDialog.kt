/*
 * Renames one folder or file through CloudViewModel.rename, starting from its current name. An
 * itemType of 1 is handled as a folder, using dirName and dirId; other types use fileId, and for
 * type 2 only the name part is edited, with the stored extension part appended back on confirm.
 * Success shows a toast, runs the callback and closes the dialog; a failure keeps the dialog open
 * with the server message, which any later edit clears.
 */
package com.velnovio.cloud.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.base.fragment.BaseFragment
import com.base.utils.FileUtils
import com.velnovio.base.android.TextWatcherAdapter
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.ServiceLocator
import io.reactivex.functions.Action

/**
 * 重命名文件/文件夹
 */
class RenameFileNewDialog : BaseFragment() {
    private var confirmView: View? = null
    private var nameEdit: EditText? = null
    var cloudFile: CloudDiverFile? = null
    private var errorView: TextView? = null
    private var viewModel: CloudViewModel? = null
    var callback: Action? = null
    /**
     * Null for folders or for a file without a name; confirm reads it again.
     */
    var pathParts: List<String>? = null
        private set

    override fun showKeyboard() {
        // The request is posted to the edit text with a 200 ms delay rather than made at once.
        nameEdit?.postDelayed({ showSoftInput(nameEdit) }, 200)
    }

    override fun createView(): View {
        return View.inflate(context, CloudLayouts.dialog_add_dir, null)
    }

    override fun initView(view: View) {
        super.initView(view)
        viewModel = ViewModelProvider(this).get(CloudViewModel::class.java)
        confirmView = view.findViewById(CloudIds.confirm)
        nameEdit = view.findViewById(CloudIds.name_edit)
        errorView = view.findViewById(CloudIds.error_view)
        val ivClear = view.findViewById<View>(CloudIds.iv_clear)
        confirmView?.visibility = View.VISIBLE
        // Confirm starts enabled because the field is prefilled; the watcher disables it only once
        // the text becomes empty.
        confirmView?.isEnabled = true
        (confirmView as TextView?)?.setText(CloudStrings.confirm)
        setTitle(resources.getString(CloudStrings.rename_title))
        nameEdit?.hint =
            if (cloudFile?.takeIf { it.itemType == 2 } != null) resources.getString(CloudStrings.file_name_hint)
            else resources.getString(CloudStrings.dir_name_hint)
        ivClear?.setOnClickListener { nameEdit?.setText("") }
        // 文件名拆分为 [名称, 扩展名]
        pathParts = cloudFile?.takeIf { it.itemType == 2 }?.fileName?.let { FileUtils.splitFileName(it) }
        // Folders show dirName; files show the name part, or the whole fileName if no split was
        // made.
        nameEdit?.setText(
            (if (cloudFile != null && cloudFile!!.itemType == 1) cloudFile!!.dirName else pathParts?.get(0) ?: cloudFile?.fileName)
        )
        nameEdit?.apply {
            text?.let { setSelection(it.length) }
        }
        nameEdit?.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    confirmView?.isEnabled = false
                    ivClear?.visibility = View.INVISIBLE
                } else {
                    confirmView?.isEnabled = true
                    ivClear?.visibility = View.VISIBLE
                }
                errorView?.text = ""
            }
        })
        confirmView?.setOnClickListener {
            val name = nameEdit?.text.toString()
            // For a file, the typed text is followed by pathParts[1] unchanged, so the extension
            // part cannot be edited; with no split nothing is appended, and folders send the typed
            // text alone.
            cloudFile?.let { file ->
                viewModel?.rename(file.itemType, if (file.itemType == 1) file.dirId else file.fileId,
                    if (file.itemType == 1) name else name + (pathParts?.get(1) ?: "")) {
                    // The toast and the callback run only when a callback is set, inside one try
                    // that prints and swallows any exception; dismiss runs on every success.
                    onSuccess = {
                        callback?.run {
                            try {
                                ServiceLocator.getShareLauncher().launchText(
                                    context,
                                    getString(CloudStrings.toast_success),
                                    Toast.LENGTH_SHORT
                                )
                                // The receiver here is the Action, so this calls its run(), not
                                // the scope function.
                                run()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        dismiss()
                    }
                    // A blank message leaves errorView unchanged; in either case the dialog stays
                    // open for another try.
                    onFailedOrError = { _, errMsg, _ ->
                        if (!TextUtils.isEmpty(errMsg)) {
                            errorView?.text = errMsg
                        }
                        true
                    }
                }
            }
        }
    }
}
