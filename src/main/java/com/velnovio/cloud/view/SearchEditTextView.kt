/*
 * An edit text for search boxes that drives a separate clear button and reports keyboard search
 * actions. setClearView wires everything together. The clear view empties the text, and text and
 * focus changes show the clear view only while there is text. A search or enter action hides the
 * keyboard before calling the registered OnKeyBoardSearchListener. Focus also turns AutoSize
 * density adaptation off while editing and restores global conversion on leaving.
 */
package com.velnovio.cloud.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import com.velnovio.base.android.TextWatcherAdapter
import me.jessyan.autosize.AutoSizeCompat

class SearchEditTextView : AppCompatEditText {

    private var listener: OnKeyBoardSearchListener? = null

    fun getOnKeyBoardSearchListener(): OnKeyBoardSearchListener? {
        return listener
    }

    fun setOnKeyBoardSearchListener(listener: OnKeyBoardSearchListener?) {
        this.listener = listener
    }

    // 传入清除控件
    fun setClearView(clearView: View) {
        // Setting empty text fires afterTextChanged, which then hides the clear view.
        clearView.setOnClickListener { setText("") }

        // add 清除按钮逻辑
        addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                // Both branches turn fake bold off, so typed text is never drawn faux-bold
                // whatever its length.
                if (TextUtils.isEmpty(editable)) {
                    clearView.visibility = INVISIBLE
                    paint.isFakeBoldText = false
                } else {
                    clearView.visibility = VISIBLE
                    paint.isFakeBoldText = false
                }
            }
        })

        //add 软键盘搜索按钮逻辑
        setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                // Both the search action and IME_NULL, which is reported for the enter key, count
                // as a search. The clear view is first synced to the current text.
                if (TextUtils.isEmpty(v.text)) {
                    clearView.visibility = INVISIBLE
                } else {
                    clearView.visibility = VISIBLE
                }
                // 隐藏软键盘
                val imm = context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)

                getOnKeyBoardSearchListener()?.onSearch(this)
                // Returning true consumes the action; any other action returns false so default
                // editor handling continues.
                return@setOnEditorActionListener true
            }
            false
        }

        //add 获取或失去焦点状态
        setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Density adaptation is cancelled while the field has focus and restored through
                // the global conversion when focus is lost.
                AutoSizeCompat.cancelAdapt(resources)
                // 此处为得到焦点时的处理内容
                if (TextUtils.isEmpty(text)) {
                    clearView.visibility = INVISIBLE
                } else {
                    clearView.visibility = VISIBLE
                }
            } else {
                AutoSizeCompat.autoConvertDensityOfGlobal(resources)
                // 此处为失去焦点时的处理内容
                clearView.visibility = INVISIBLE
            }
        }
    }

    override fun setText(text: CharSequence, type: BufferType) {
        super.setText(text, type)
    }

    /**
     * 搜索文本框按钮状态监听器
     */
    interface OnKeyBoardSearchListener {
        /**
         * 点击搜索后的操作
         */
        fun onSearch(view: AppCompatEditText)
    }

    /**
     * Only the two-argument inflation constructor exists, and a null context fails at the !!
     * before the view is built.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}
}
