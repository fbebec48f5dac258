/*
 * Full video player view for the teacher. A quick double tap outside the seek bar toggles
 * playback. For teachers, the controls show and hide the title bar and pause overlay, and close,
 * replay and pause buttons are wired up. Player control actions go through the control dispatcher,
 * which queues status messages.
 */
package com.valnevik.view.media

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.base.getCourseSession
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.luck.picture.lib.R
import com.jalnelia.aclass.CourseSession


class VideoTeacherView(mContext: Context) : ExoMediaView(mContext) {
    /**
     * Set in onContentInflated. A touch before that throws UninitializedPropertyAccessException.
     */
    private lateinit var seekBar: View
    private var lastTapTime = 0L
    private var lastSeekTime = 0L

    private val seekBarBounds = Rect()
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> {
                seekBarBounds.set(
                    seekBar.left,
                    seekBar.top,
                    seekBar.right,
                    seekBar.bottom
                )
                // A release inside the seek bar is dispatched normally and leaves the tap timing
                // unchanged.
                if (seekBarBounds.contains(ev.x.toInt(), ev.y.toInt())) {
                    return super.dispatchTouchEvent(ev)
                }
                // a quick double tap outside the seek bar toggles playback
                val current = System.currentTimeMillis()
                if (lastTapTime != 0L) {
                    val deltaTime = current - lastTapTime
                    val deltaPlayerTime = current - lastSeekTime
                    // Example: a second release 150 ms after the first, with the last toggle 3000
                    // ms ago, toggles playback. A gap of 250 ms only records a new tap time. The
                    // 1000 ms check stops two toggles within a second.
                    if (deltaTime < 200 && deltaPlayerTime > 1000) {
                        if (mediaStatus.playWhenReady) {
                            pauseAt(curPosMs)
                        } else {
                            play()
                        }
                        // Clearing the tap time means a third quick tap starts a new pair and does
                        // not toggle again.
                        lastTapTime = 0L
                        lastSeekTime = current
                        return super.dispatchTouchEvent(ev)
                    }
                }
                // A single release records its time as the first tap of a possible pair.
                lastTapTime = current
            }
            else -> {

            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initPlayer() {
        super.initPlayer()
        (findViewById<View>(R.id.videoo_title) as TextView).text = data.name
        // onContentInflated also sets a listener on btn_close for teachers, and whichever call
        // runs last wins.
        findViewById<View>(R.id.btn_close)?.setOnClickListener {
            getCourseWarePageMeta(this)?.let {
                getCourseSession().deleteCourseMedia(
                    data, it.cw_id
                )
            }
        }
    }

    override fun onContentInflated(view: View) {
        super.onContentInflated(view)
        if (CourseSession.isTeacher()) {
            playerView.setControllerVisibilityListener(PlayerControlView.VisibilityListener {
                findViewById<View>(R.id.title_bar_container)?.visibility = it
                // The pause overlay stays hidden while playing. Otherwise it follows the
                // controller's visibility.
                this.pauseView.visibility = if (mediaStatus.playWhenReady) View.GONE else it
            })
            findViewById<View>(R.id.btn_close)?.setOnClickListener {
                getCourseWarePageMeta(this)?.let {
                    getCourseSession().closeVideoPlayer(
                        data, it.cw_id
                    )
                }
            }
            pauseView.setOnClickListener {
                // Clicking exo_play routes the action through the player controls and so through
                // the control dispatcher.
                findViewById<View>(R.id.exo_play)?.performClick()
            }
            findViewById<View>(R.id.replay)?.setOnClickListener {
                val player = this.player
                val meta = getCourseWarePageMeta(this)
                if (meta == null || player == null) {
                    return@setOnClickListener
                }

                // An ended video is rewound to 0 before play, so replay starts from the beginning.
                if (player.playbackState == Player.STATE_ENDED) {
                    seekTo(0)
                }
                findViewById<View>(R.id.exo_play)?.performClick()
            }
        }
        // Throws NullPointerException if the layout lacks the seek layout.
        seekBar = findViewById<View>(R.id.replay_seek_layout)!!
        playerView.setControlDispatcher(controlDispatcher)
    }

    override fun onMediaReady() {
        super.onMediaReady()
    }

    override fun getLayoutRes() = R.layout.layout_yk_video_teacher

    override fun shouldReportProgress() = true
}
