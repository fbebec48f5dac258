/*
 * Top-level toast helpers. Some call Toast.makeText with the given Context or Fragment, and others
 * use the application context from getAppContext. toastShort routes through ToastUtils with an
 * explicit short duration and centered gravity.
 */
package com.velnovio.framework.ktx

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.velnovio.framework.getAppContext
import com.base.utils.ToastUtils

fun toastWithDuration(content: String, duration: Int) {
    Toast.makeText(getAppContext(), content, duration).show()
}

/**
 * 弹出吐司
 */
fun Context.toast(content: String, duration: Int) {
    Toast.makeText(this, content, duration).show()
}

fun Fragment.toast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // Uses the fragment's context, which is null while the fragment is not attached.
    Toast.makeText(context, content, duration).show()
}

fun Any.toast(context: Context, content: String, duration: Int = Toast.LENGTH_SHORT) {
    context.toast(content, duration)
}

fun toastShort(content: String) {
    toastWithPosition(content, Toast.LENGTH_SHORT, Gravity.CENTER)
}

/**
 * 弹出吐司
 */
fun toastWithPosition(content: String, duration: Int, gravity: Int) {
    ToastUtils.showToastText(getAppContext(), content, duration, gravity)
}
