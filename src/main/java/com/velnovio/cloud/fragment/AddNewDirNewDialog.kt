/*
 * Shows a dialog that lets the user name a new directory and creates it under a parent file. The
 * caller sets the parent file and an optional success action before the user confirms. initView
 * finds the views, fills in a default name and watches the text to enable or disable the confirm
 * button. Confirming sends the parent's dirId and the entered name to CloudViewModel.addDir. On
 * success it runs the caller's action and dismisses; on failure it shows the message and keeps the
 * dialog open.
 */
package com.velnovio.cloud.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.base.fragment.BaseFragment
import com.velnovio.base.android.TextWatcherAdapter
import com.velnovio.cloud.R
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.enitiy.CloudDiverFile
import io.reactivex.functions.Action
import java.text.SimpleDateFormat
import java.util.Date

class AddNewDirNewDialog : BaseFragment() {

    private var viewModel: CloudViewModel? = null
    private var nameInput: EditText? = null
    private var confirmButton: View? = null
    private var errorView: TextView? = null
    /**
     * Gives a 14-digit stamp, from year down to seconds, with no separators.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")

    private var successAction: Action? = null
    private var parentFile: CloudDiverFile? = null

    override fun showKeyboard() {
        nameInput?.run {
            // The 100 ms post runs the keyboard request on the input's queue instead of at once.
            postDelayed({
                showSoftInput(this)
            }, 100)
        }
    }

    fun setSuccessAction(action: Action?) {
        this.successAction = action
    }

    /**
     * With no parent file set, confirm does nothing, since addDir is only called inside
     * parentFile?.apply.
     */
    fun setParentFile(file: CloudDiverFile?) {
        this.parentFile = file
    }


    override fun createView(): View {
        return View.inflate(context, R.layout.dialog_add_dir, null)
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        viewModel = ViewModelProvider(this).get(CloudViewModel::class.java)
        confirmButton = contentView.findViewById(R.id.tv_confirm)
        nameInput = contentView.findViewById(R.id.et_dir_name)
        errorView = contentView.findViewById(R.id.tv_error)
        val ivClear = contentView.findViewById<View>(R.id.iv_clear)
        confirmButton?.visibility = View.VISIBLE
        confirmButton?.isEnabled = true
        (confirmButton as TextView?)?.setText(R.string.confirm)
        setTitle(resources.getString(R.string.default_dir_name))
        contentView.findViewById<View?>(R.id.iv_clear)?.setOnClickListener { nameInput?.setText("") }
        nameInput?.setText(resources.getString(R.string.default_dir_name))
        nameInput?.setHint(resources.getString(R.string.dir_name_hint))
        // Puts the cursor after the prefilled default name.
        nameInput?.text?.run {
            nameInput?.setSelection(this.length)
        }
        nameInput?.addTextChangedListener(object : TextWatcherAdapter() {
            // Empty text disables confirm and hides the clear icon. Any edit also wipes the last
            // error.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    confirmButton?.isEnabled = false
                    ivClear?.visibility = View.INVISIBLE
                } else {
                    confirmButton?.isEnabled = true
                    ivClear?.visibility = View.VISIBLE
                }
                errorView?.text = ""
            }
        })
        confirmButton?.setOnClickListener {
            var name = nameInput?.text.toString()
            // An unchanged default name gets a timestamp so it stays unique
            if (name == getString(R.string.default_dir_name)) {
                // The default name becomes that name followed by the 14 timestamp digits.
                name += dateFormat.format(Date())
            }
            this.parentFile?.apply {
                // dirId here comes from parentFile through apply.
                viewModel?.addDir(dirId, name) {
                    onSuccess = {
                        successAction?.run {
                            // Exceptions from the caller's action are caught, so dismiss still
                            // runs.
                            try {
                                run()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        dismiss()
                    }
                    // A blank message leaves the earlier error text in place, and the dialog stays
                    // open.
                    onFailed = { _, msg ->
                        if (!TextUtils.isEmpty(msg)) {
                            errorView?.text = msg
                        }
                        true
                    }
                }
            }
        }
    }

}
