/*
 * Holds at most one active media view and a queue of status-sending tasks. A timer drains the
 * queue every 400 ms. Each task runs on the main thread, followed by a default status send for the
 * active view. attach switches the active view and first pauses the old one, sending its stopped
 * state. The timer object is the lock that guards the active view.
 */
package com.valnevik.view.media

import com.velnovio.utils.ThreadUtils
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class MediaTaskScheduler {
    private var mediaView: MediaView? = null
    private val taskQueue = LinkedBlockingQueue<Runnable>()
    /**
     * false makes the timer thread non-daemon, so it runs until release cancels it.
     */
    private val timer = Timer(MediaTaskScheduler::class.java.name, false)

    init {
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                drainQueue()
            }
        }, 0, 400)
    }

    private val currentView: MediaView?
        get() {
            return mediaView
        }

    fun release() {
        currentView
        timer.cancel()
    }

    fun getMediaView(): MediaView? {
        return currentView
    }

    fun detach(mediaView: MediaView) {
        synchronized(timer) {
            if (currentView == mediaView) {
                this.mediaView = null
            }
        }
    }

    fun attach(mediaView: MediaView) {
        synchronized(timer) {
            // Attaching the view that is already active changes nothing.
            if (currentView == mediaView) {
                return
            }
            this.mediaView?.let { view ->
                view.pause()
                view.sendStatus(
                    false,
                    pos = (view.curPosMs / 1000),
                    key = 2
                )
                // Resetting the key to 0 means later default sendStatus calls only update local
                // data.
                view.mediaStatus.playbackState = 0
            }
            this.mediaView = mediaView
        }
    }

    fun enqueueStatus(mediaView: MediaView, play: Boolean, pos: Long, key: Int) {
        taskQueue.put(Runnable {
            mediaView.sendStatus(play, pos, key)
        })
        // The reset follows the queued send. When that task runs it carries its own explicit key.
        mediaView.mediaStatus.playbackState = 0
    }

    fun drainQueue() {
        synchronized(timer) {
            // While no view is attached, queued tasks stay in the queue.
            val view = currentView ?: return
            // The poll waits at most 1 ms. An empty queue gives null, and then only the default
            // send runs.
            val task = taskQueue.poll(1, TimeUnit.MILLISECONDS)
            ThreadUtils.postToMainThread(Runnable {
                task?.run()
                // The default key is the view's playbackState. After a reset to 0, this call only
                // refreshes local data.
                view.sendStatus()
                view.mediaStatus?.playbackState = 0
            })
        }
    }
}
