/*
 * Dialog for creating a folder inside a parent cloud file. The host sets the parent and a
 * callback, and initView wires the name field, clear icon and confirm button. Confirm asks
 * CloudViewModel.addDir to create the folder. Success runs the callback and closes the dialog, and
 * failure shows the message in the error text. The field starts with the default name, which gets
 * a timestamp appended if left unchanged.
 */
package com.velnovio.cloud.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.base.fragment.BaseFragment
import com.velnovio.base.android.TextWatcherAdapter
import com.velnovio.base.softinput.KeyboardStatusWatcher
import com.velnovio.cloud.R
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.enitiy.CloudDiverFile
import io.reactivex.functions.Action
import java.text.SimpleDateFormat
import java.util.Date

class AddFolderDialogFragment : BaseFragment() {

    private var nameInput: EditText? = null
    private var confirmButton: View? = null
    private var errorText: TextView? = null
    private var viewModel: CloudViewModel? = null
    private var parentFile: CloudDiverFile? = null
    private var callback: Action? = null
    /**
     * Yields 14 digits: four for the year, then two each for month, day, hour (00-23), minute and
     * second.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")

    override fun showKeyboard() {
        // The delayed call is posted on nameInput, so it is skipped if called before initView has
        // found the field.
        nameInput?.postDelayed({
            showSoftInput(nameInput)
            KeyboardStatusWatcher.log(javaClass.simpleName, "AddNewDirNewDialog.showKeyBoard()")
        }, 200)
    }

    fun setCallback(action: Action?) {
        callback = action
    }

    /**
     * Must be set before confirm is pressed; with a null parent the click does nothing.
     */
    fun setParentFile(file: CloudDiverFile?) {
        parentFile = file
    }

    override fun createView(): View {
        return View.inflate(context, R.layout.dialog_add_dir, null)
    }

    override fun initView(view: View) {
        super.initView(view)
        viewModel = ViewModelProvider(this).get(CloudViewModel::class.java)
        confirmButton = view.findViewById(R.id.tv_confirm)
        nameInput = view.findViewById(R.id.et_name)
        errorText = view.findViewById(R.id.tv_error)
        val ivClear = view.findViewById<View>(R.id.iv_clear)

        confirmButton?.visibility = View.VISIBLE
        confirmButton?.isEnabled = true
        (confirmButton as TextView?)?.setText(R.string.confirm)
        title = getString(R.string.default_name)

        ivClear?.setOnClickListener {
            nameInput?.setText("")
        }

        val defaultName = getString(R.string.default_name)
        nameInput?.setText(defaultName)
        nameInput?.hint = getString(R.string.name_hint)
        // Places the cursor after the prefilled default name so typing appends to it.
        nameInput?.text?.apply {
            length.let {
                nameInput?.setSelection(it)
            }
        }
        nameInput?.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field disables confirm and hides the clear icon. Every edit also clears
                // the last error message.
                if (TextUtils.isEmpty(s)) {
                    confirmButton?.isEnabled = false
                    ivClear?.visibility = View.INVISIBLE
                } else {
                    confirmButton?.isEnabled = true
                    ivClear?.visibility = View.VISIBLE
                }
                errorText?.setText("")
            }
        })

        confirmButton?.setOnClickListener {
            var name = nameInput?.text.toString()
            // An unchanged default name gets the current timestamp appended. Folders made this way
            // in different seconds therefore get different names.
            if (name == getString(R.string.default_name)) {
                name += dateFormat.format(Date())
            }
            parentFile?.let { parent ->
                viewModel?.addDir(parent.dirId, name) {
                    onSuccess = {
                        try {
                            callback?.run()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        dismiss()
                    }
                    // An empty message leaves the error text as it was, and the dialog stays open
                    // for another try.
                    onFailedOrError = { _, msg, _ ->
                        if (!TextUtils.isEmpty(msg)) {
                            errorText?.setText(msg)
                        }
                        true
                    }
                }
            }
        }
    }
}
