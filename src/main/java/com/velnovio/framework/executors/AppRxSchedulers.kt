/*
 * Groups the four Rx schedulers, one for each kind of work, matching AppCoroutineDispatchers field
 * for field.
 */
package com.velnovio.framework.executors

import io.reactivex.Scheduler

data class AppRxSchedulers(
  val db: Scheduler,
  val bg: Scheduler,
  val io: Scheduler,
  val main: Scheduler
)
