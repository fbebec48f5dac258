/*
 * Animates a view's height, or on older platforms sets it directly, so the view grows by the given
 * extra height. adjustViewHeight works out the target and either applies it at once below API 23
 * or hands it to viewKeyBoardMoveAnim. That method drives a 0-to-1 linear ValueAnimator whose
 * HeightUpdateListener turns each fraction into a height between the start and target. When the
 * view's context is a FragmentActivity, the animation is also cancelled once that activity is
 * destroyed.
 */
package com.velnovio.base.utils

import android.animation.ValueAnimator
import android.os.Build
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.velnovio.base.softinput.KeyboardStatusWatcher

object AnimUtils {
    /**
     * The target is the current height plus the extra amount, for example 800 + 60 = 860; below
     * API 23 it is applied in one step with no animation.
     */
    fun adjustViewHeight(view: View, statusBarHeight: Int, duration: Int?) {
        view.apply {
            val viewHeight = height
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val params = layoutParams
                params.height = viewHeight + statusBarHeight
                layoutParams = params
            } else {
                viewKeyBoardMoveAnim(this, viewHeight + statusBarHeight, duration)
            }
        }
    }

    /**
     * The second argument is used as the final height, not as an amount added; a null duration
     * gives a zero-length run that jumps straight to that height.
     */
    fun viewKeyBoardMoveAnim(view: View, statusBarHeight: Int, duration: Int?) {
        val viewHeight = view.height
        // The 0-to-1 fraction is mapped to pixels by HeightUpdateListener, so the animator itself
        // carries no heights.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator?.apply {
            setInterpolator(LinearInterpolator())
            addUpdateListener(HeightUpdateListener(view, viewHeight, statusBarHeight))
            setDuration(duration?.toLong()?:0)
            start()
        }

        // Cancel the running animation when the hosting activity is destroyed
        (view.context as? FragmentActivity)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                animator?.cancel()
            }
        })

    }

    /**
     * Linearly interpolates between startHeight and endHeight; with 800 to 860 and a fraction of
     * 0.5 it sets 830, truncated to an Int.
     */
    private class HeightUpdateListener(
        private val view: View,
        private val startHeight: Int,
        private val endHeight: Int
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            KeyboardStatusWatcher.log(
                AnimUtils::class.java.simpleName, "animation.animatedValue:${animation.getAnimatedValue()}")

            view.layoutParams.height =
                (startHeight + (endHeight - startHeight) * (animation.animatedValue as Float)).toInt()
            // Assigning the layout params back is what makes the view apply the changed height.
            view.layoutParams = view.layoutParams
        }
    }
}
