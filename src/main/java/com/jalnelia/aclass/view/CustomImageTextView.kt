/*
 * Shows either an image or a text label, switching between them based on the text passed to
 * setText.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.lanrivex.res.databinding.ViewCustomImageTextViewBinding

class CustomImageTextView : FrameLayout{
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewCustomImageTextViewBinding.inflate(LayoutInflater.from(context), this, true)
        // Both children stay hidden until setText is called; setImageRes alone does not reveal the
        // image.
        binding.customIv.visibility = View.GONE
        binding.customTv.visibility = View.GONE
    }
    fun setImageRes(@DrawableRes id: Int) {
        binding.customIv.setImageResource(id)
    }

    fun setText(text: String) {
        // With empty text, the image shows and the text view is hidden, and its old text is kept
        // rather than cleared.
        if (TextUtils.isEmpty(text)) {
            binding.customIv.visibility = View.VISIBLE
            binding.customTv.visibility = View.GONE
        } else {
            binding.customTv.text = text
            binding.customIv.visibility = View.GONE
            binding.customTv.visibility = View.VISIBLE
        }
    }

    lateinit var binding: ViewCustomImageTextViewBinding
}
