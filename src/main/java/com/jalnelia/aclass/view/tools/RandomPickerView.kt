/*
 * Shows a draggable panel that flashes names from a CwRandomPickerMsg for five seconds and then
 * settles on the message's picker_nick_name. start() copies the message's nick_name_list into
 * names and starts randomTimer. Each tick moves index on and updates the name and the progress
 * bar, and onFinish calls showPickerResult. Touches reach DragHelper first while draggable is
 * true.
 */
package com.jalnelia.aclass.view.tools

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.base.view.DragHelper
import com.common.entity.protomsg.CwRandomPickerMsg
import com.luck.picture.lib.R
import com.lanrivex.res.databinding.ProgressTextBinding

class RandomPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var binding: ProgressTextBinding
    var cwRandomPickerMsg: CwRandomPickerMsg? = null
    var names: MutableList<String> = ArrayList()
    private val touchHandler = DragHelper(this)
    var draggable = true
    var index = 0
    var randomTimer: CountDownTimer

    init {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_random_picker, this, true)
        // Runs for 5000 ms with a tick every 50 ms, so a round has about 100 ticks. At one name
        // per 10 ticks, that is about 10 name changes per round.
        randomTimer = object : CountDownTimer(1000 * 5 * 1L, 50L) {
            override fun onFinish() {
                // Both callbacks post their work, so view updates run later from the view's
                // message queue rather than inside the timer callback.
                post {
                    showPickerResult()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                post {
                    index++
                    // the shown name changes every 10 ticks
                    binding.pickerName.text = names[index / 10 % names.size]
                    // Progress counts down from 100; for example, 2500 ms left gives 2500 * 100 /
                    // 5000 = 50.
                    binding.progressBar.progress = (millisUntilFinished * 100 / (5 * 1000)).toInt()
                }
            }

        }

        // A clickable view makes super.onTouchEvent consume the gesture, so the view keeps
        // receiving the move and up events that dragging needs.
        isClickable = true

        init()
    }

    fun stop() {
        cancelTimer()
    }

    fun restart() {
        cancelTimer()
        init()
        start()
    }

    fun showPickerResult() {
        binding.progressBar.visibility = View.GONE
        // Without a message, only the progress bar is hidden and the last rolled name stays on
        // screen.
        cwRandomPickerMsg?.let { msg ->
            var scaleAnimation = ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.duration = 500
            scaleAnimation.repeatMode = Animation.REVERSE
            scaleAnimation.repeatCount = Animation.INFINITE
            binding.pickerName.text = msg.picker_nick_name
        }

    }

    fun start() {
        startRolling()
    }

    private fun startRolling() {
        cwRandomPickerMsg?.nick_name_list?.let { nameList ->
            for (name in nameList) {
                names.add(name)
            }
        }
        binding.progressBar.visibility = VISIBLE
        // An empty list skips the timer, which also keeps onTick from taking a modulo by zero.
        if (names.size > 0) {
            randomTimer.start()
        } else {
            showPickerResult()
        }
    }


    private fun cancelTimer() {
        randomTimer.cancel()
    }

    private fun init() {
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (draggable && touchHandler.handleTouch(event))
            return true
        return super.onTouchEvent(event)
    }


}
