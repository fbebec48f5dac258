/*
 * Bundles four coroutine dispatchers, one for each kind of work: db, bg, io and main.
 */
package com.velnovio.framework.executors

import kotlinx.coroutines.CoroutineDispatcher

data class AppCoroutineDispatchers(
  val db: CoroutineDispatcher,
  val bg: CoroutineDispatcher,
  val io: CoroutineDispatcher,
  val main: CoroutineDispatcher
)
