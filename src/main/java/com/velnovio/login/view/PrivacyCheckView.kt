/*
 * Shows a privacy checkbox beside a text that joins the user agreement and privacy titles, each
 * made a link that opens an H5 page with a URL and a title. All attached instances share one
 * checked state through the companion's list of attached checkboxes and its default, and toggling
 * any box sets every listed box and the default. runIfChecked gates an action on the checkbox and
 * otherwise shows a hint.
 */
package com.velnovio.login.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.base.activity.SingleFragmentActivity
import com.base.view.LinkClickableSpan
import com.velnovio.login.R
import com.velnovio.proxy.ServiceLocator
import com.lanrivex.res.databinding.LayoutPrivacyCheckBinding

class PrivacyCheckView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet) {



    var binding: LayoutPrivacyCheckBinding

    companion object {
        /**
         * Applied to each new or reattached checkbox. CheckAllListener updates it only when the
         * list is non-empty.
         */
        private var checkedByDefault = false
        /**
         * Static list shared by every instance; a view's checkbox is held only while the view is
         * attached to a window.
         */
        private var checkBoxes: MutableList<CheckBox> = ArrayList()
        fun getCheckBoxes(): List<CheckBox> {
            return checkBoxes
        }

        fun setCheckedByDefault(default: Boolean) {
            checkedByDefault = default
        }
    }

    init {
        binding = LayoutPrivacyCheckBinding.inflate(LayoutInflater.from(context), this, true)
        // The listener is registered before isChecked is assigned below, so that assignment also
        // reaches every attached checkbox when it changes the state.
        binding.checkbox.setOnCheckedChangeListener(CheckAllListener)
        binding.checkbox.isChecked = checkedByDefault
        val privacyText = resources.getString(R.string.str_privacy_agreement)
        val userText = resources.getString(R.string.str_user_agreement)
        binding.tvPrivacyAgreement.text = userText + privacyText
        // Tapping the hint text toggles the checkbox, which runs CheckAllListener just like a
        // direct tap.
        binding.hintText.setOnClickListener { binding.checkbox.isChecked = !binding.checkbox.isChecked }

        val spanString: SpannableString = SpannableString(binding.tvPrivacyAgreement.text)

        // The text is userText followed by privacyText. For a 6-character userText and an
        // 8-character privacyText, the privacy span covers 6 to 14 and the user span covers 0 to
        // 6.
        var start = binding.tvPrivacyAgreement.text.indexOf(privacyText)
        var end = start + privacyText.length
        spanString.setSpan(object : LinkClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                // The privacy URL is built from the device id, while the user link below uses the
                // device OS.
                bundle.putString("url", ServiceLocator.getUrlBuilder().buildUrl(ServiceLocator.getDeviceInfo().getDeviceId()))
                bundle.putString("title", resources.getString(R.string.str_privacy_title))
                SingleFragmentActivity.startFragmentWithArgs(context, "/pxx/h5page", bundle)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.privacy_link_color)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        start = binding.tvPrivacyAgreement.text.indexOf(userText)
        end = start + userText.length

        spanString.setSpan(object : LinkClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", ServiceLocator.getUrlBuilder().buildUrl(ServiceLocator.getDeviceInfo().getDeviceOs()))
                bundle.putString("title", resources.getString(R.string.str_user_title))
                SingleFragmentActivity.startFragmentWithArgs(context, "/pxx/h5page", bundle)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.privacy_link_color)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvPrivacyAgreement.text = spanString
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        binding.tvPrivacyAgreement.movementMethod = LinkMovementMethod()
    }

    /**
     * Runs block only while this view's checkbox is checked. Otherwise it shows the please-check
     * hint through the share launcher, with Toast.LENGTH_SHORT and centered gravity.
     */
    fun runIfChecked(block: () -> Unit) {
        if (binding.checkbox.isChecked) {
            block()
        } else {
            ServiceLocator.getShareLauncher().launchResourceWithOffset(context, R.string.str_please_check_privacy, Toast.LENGTH_SHORT, Gravity.CENTER)
        }
    }

    private object CheckAllListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
            // Setting a listed box fires this listener again, but CompoundButton does so only when
            // the state actually changes, so the nested calls stop.
            for (cb in getCheckBoxes()) {
                cb.isChecked = b
                setCheckedByDefault(b)
            }
        }
    }

    /**
     * Left empty, so children such as the checkbox take the state that init and onAttachedToWindow
     * give them, not any saved state.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable?>?) {
        // 不恢复子视图状态
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The contains check keeps a reattached view from being listed twice.
        if (!checkBoxes.contains(binding.checkbox)) {
            checkBoxes.add(binding.checkbox)
        }
        // Reapplies the shared state, which may have changed while this view was detached.
        binding.checkbox.isChecked = checkedByDefault
    }

    override fun onDetachedFromWindow() {
        // Removing the checkbox on detach keeps only attached checkboxes in the shared list.
        checkBoxes.remove(binding.checkbox)
        super.onDetachedFromWindow()
    }

}
