/*
 * Cancels job when the observed owner stops. Job must be assigned beforehand, or onStop throws on
 * the uninitialized lateinit.
 */
package com.velnovio.framework.executors

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job

class CancelOnStopObserver : DefaultLifecycleObserver {
  lateinit var job: Job

  override fun onStop(owner: LifecycleOwner) {
    job.cancel()
  }
}
