/*
 * Builds one app-wide set of Rx schedulers and coroutine dispatchers. The io scheduler wraps a
 * thread pool sized from the processor count. Each coroutine dispatcher is made from the Rx
 * scheduler of the same name, so coroutines and Rx streams of one kind share the same threads.
 */
package com.velnovio.framework.executors

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asCoroutineDispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object AppExecutors {
  private val processorCount = Runtime.getRuntime().availableProcessors()
  /**
   * The work queue has no bound, so the pool stays at processorCount threads and extra tasks wait
   * in the queue. For example, on 4 cores there are 4 threads, even though the maximum is 8.
   */
  val ioExecutor = ThreadPoolExecutor(processorCount,
    processorCount * 2, 60, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(),
    newThreadFactory("JALNELIA IO Dispatcher", false))
  val schedulers = AppRxSchedulers(
    Schedulers.single(),
    Schedulers.computation(),
    io = Schedulers.from(ioExecutor),
    main = AndroidSchedulers.mainThread()
  )
  val dispatchers = AppCoroutineDispatchers(
    db = schedulers.db.asCoroutineDispatcher(),
    bg = schedulers.bg.asCoroutineDispatcher(),
    io = schedulers.io.asCoroutineDispatcher(),
    main = schedulers.main.asCoroutineDispatcher()
  )

  fun newThreadFactory(name: String, daemon: Boolean): ThreadFactory =
    NamedThreadFactory(name, daemon)

  internal class NamedThreadFactory(private val name: String, private val daemon: Boolean) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
      // Every thread from one factory gets the same name.
      val thread = Thread(runnable, name)
      thread.isDaemon = daemon
      return thread
    }
  }
}
