/*
 * Cancels job when the observed owner is destroyed. Job must be set first, or onDestroy throws on
 * the uninitialized lateinit.
 */
package com.velnovio.framework.executors

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job

class CancelOnDestroyObserver : DefaultLifecycleObserver {
  lateinit var job: Job

  override fun onDestroy(owner: LifecycleOwner) {
    job.cancel()
  }
}
