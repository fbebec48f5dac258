/*
 * Helpers on Activity and ComponentActivity: two screen-state checks and wrappers around the
 * activity result API. Each wrapper registers a contract directly with activityResultRegistry
 * under a key, launches it at once, and unregisters it when the activity is destroyed. The *New
 * variants build a fresh random key per call, while the *WithKey variants take the key from the
 * caller. Every permission and start path ends in registerActivityResult.
 */
@file:JvmName("ComponentActivitysKt")

package com.velnovio.base.extensions

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.UUID

fun Activity.isFullScreen(): Boolean {
    // The infix and binds tighter than ==, so the flag is masked first and the result is compared
    // with the flag itself.
    return window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == WindowManager.LayoutParams.FLAG_FULLSCREEN
}

fun Activity.isPortrait(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

fun <I, O> ComponentActivity.registerActivityResult(
    key: String, contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>
): ActivityResultLauncher<I> {
    // This three-argument register is not bound to a lifecycle owner, so the launcher is not
    // released automatically. The observer below calls unregister when the activity reaches
    // ON_DESTROY.
    val launcher = activityResultRegistry.register(key, contract, callback)
    this.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                launcher.unregister()
            }
        }
    })
    return launcher
}

fun ComponentActivity.createKeyPrefix(): String {
    // A random UUID gives every call its own key, so two launches do not share a registry entry.
    return "ComponentActivity:" + UUID.randomUUID().toString()
}

fun ComponentActivity.requestPermissionsNew(
    input: String, callback: ActivityResultCallback<Boolean>
) {
    this.requestPermissionsWithKey(this.createKeyPrefix() + "requestPermissions", input, callback)
}

fun ComponentActivity.requestPermissionsWithKey(
    key: String,
    input: String,
    callback: ActivityResultCallback<Boolean>,
    options: ActivityOptionsCompat? = null
) {
    // A new launcher is registered and launched on every call. The callback receives whether the
    // named permission was granted.
    this.registerActivityResult(key, ActivityResultContracts.RequestPermission(), callback)
        .launch(input, options)
}

fun ComponentActivity.startActivityForResultNew(
    intent: Intent, callback: ActivityResultCallback<ActivityResult>
) {
    this.startActivityForResultWithKey(
        this.createKeyPrefix() + "startActivityResult", intent, callback
    )
}

/**
 *  添加options
 */
fun ComponentActivity.startActivityForResultNewWithOptions(
    intent: Intent,
    callback: ActivityResultCallback<ActivityResult>,
    options: ActivityOptionsCompat? = null
) {
    this.startActivityForResultWithKeyOptions(
        this.createKeyPrefix() + "startActivityResult", intent, callback, options
    )
}

fun ComponentActivity.startActivityForResultWithKey(
    key: String, intent: Intent, callback: ActivityResultCallback<ActivityResult>
) {
    // Calls the options variant with options left at null.
    this.startActivityForResultWithKeyOptions(key, intent, callback)
}

fun ComponentActivity.startActivityForResultWithKeyOptions(
    key: String,
    intent: Intent,
    callback: ActivityResultCallback<ActivityResult>,
    options: ActivityOptionsCompat? = null
) {
    // Both start paths end here. The callback gets the ActivityResult holding the result code and
    // data intent.
    this.registerActivityResult(key, ActivityResultContracts.StartActivityForResult(), callback)
        .launch(intent, options)
}
