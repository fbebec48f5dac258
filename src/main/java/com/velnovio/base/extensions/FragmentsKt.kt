/*
 * Fragment counterparts of the activity result helpers, plus a call that makes a DialogFragment's
 * window immersive. Launchers are registered in the host activity's registry, but their release
 * follows the fragment's own lifecycle. The key scheme and the order of calls match the
 * ComponentActivity versions, and the keys use a "Fragment:" prefix instead.
 */
@file:JvmName("FragmentsKt")

package com.velnovio.base.extensions

import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.UUID

fun DialogFragment.enterFullScreenImmersive() {
    // Does nothing while the dialog or its window is null, so it only takes effect once the dialog
    // has been created.
    dialog?.window?.run {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again
        // without clearing these flags.
        decorView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or    // keep layout stable
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or    // lay out behind nav bar
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or    // lay out behind status bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or    // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or    // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}

fun Fragment.createKeyPrefix(): String {
    return "Fragment:" + UUID.randomUUID().toString()
}

fun <I, O> Fragment.registerActivityResult(
    key: String, contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>
): ActivityResultLauncher<I> {
    val activity: ComponentActivity = requireActivity()
    // requireActivity throws if the fragment is not attached. The registry belongs to the activity
    // and is shared with its other launchers.
    val launcher = activity.activityResultRegistry.register(key, contract, callback)
    // This observes the fragment's lifecycle, not the activity's, so the launcher is unregistered
    // when the fragment is destroyed even if the activity lives on.
    this.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                launcher.unregister()
            }
        }
    })
    return launcher
}

fun Fragment.requestPermissionsNew(
    input: String, callback: ActivityResultCallback<Boolean>
) {
    this.requestPermissionsWithKey(this.createKeyPrefix() + "requestPermissions", input, callback)
}

fun Fragment.requestPermissionsWithKey(
    key: String,
    input: String,
    callback: ActivityResultCallback<Boolean>,
    options: ActivityOptionsCompat? = null
) {
    this.registerActivityResult(key, ActivityResultContracts.RequestPermission(), callback)
        .launch(input, options)
}

fun Fragment.startActivityForResultNew(
    intent: Intent, callback: ActivityResultCallback<ActivityResult>
) {
    this.startActivityForResultWithKey(
        this.createKeyPrefix() + "startActivityResult", intent, callback
    )
}

fun Fragment.startActivityForResultNewWithOptions(
    intent: Intent,
    callback: ActivityResultCallback<ActivityResult>,
    options: ActivityOptionsCompat? = null
) {
    this.startActivityForResultWithKeyOptions(
        this.createKeyPrefix() + "startActivityResult", intent, callback, options
    )
}

fun Fragment.startActivityForResultWithKey(
    key: String, intent: Intent, callback: ActivityResultCallback<ActivityResult>
) {
    this.startActivityForResultWithKeyOptions(key, intent, callback)
}

fun Fragment.startActivityForResultWithKeyOptions(
    key: String,
    intent: Intent,
    callback: ActivityResultCallback<ActivityResult>,
    options: ActivityOptionsCompat? = null
) {
    this.registerActivityResult(key, ActivityResultContracts.StartActivityForResult(), callback)
        .launch(intent, options)
}
