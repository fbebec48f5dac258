/*
 * Launches coroutines on one app-wide scope that starts on the main dispatcher. Each coroutine
 * switches to the given dispatcher for its task, then returns to main to run the callbacks. A
 * supervisor root job keeps one failed coroutine from cancelling the others. Uncaught exceptions
 * are printed.
 */
package com.velnovio.framework.executors

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

private var rootJob = SupervisorJob()

private val scope: CoroutineScope = CoroutineScope(
  AppExecutors.dispatchers.main + rootJob + ExceptionLoggingHandler()
)

private class ExceptionLoggingHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    exception.printStackTrace()
  }
}

/**
 * Runs [task] on [dispatcher] and hands its result to [success] on the main scope.
 * [error] is called when the task or [success] throws an exception.
 */
fun <T> runInDispatcher(task: suspend () -> T, dispatcher: CoroutineDispatcher, success: (T) -> Unit, error: () -> Unit): Job =
  scope.launch {
    try {
      val result = withContext(dispatcher) { task() }
      success(result)
    } catch (e: Exception) {
      error()
    }
  }

/**
 * Runs the task on the io pool. Both callbacks are empty, so the result and any Exception are
 * dropped.
 */
fun <T> runInIO(task: suspend () -> T): Job = runInDispatcher(task, AppExecutors.dispatchers.io, {}, {})

fun <T> runInMain(task: suspend () -> T): Job = runInDispatcher(task, AppExecutors.dispatchers.main, {}, {})
