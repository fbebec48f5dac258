/*
 * Helpers that find the courseware page a media view sits on and publish the view's playback state
 * to the course session. sendStatus writes the position, play flag and key into the view's data.
 * Unless the key is 0, it then sends that data with the page's cw_id.
 */
@file:JvmName("MediaViewUtilsKt")

package com.valnevik.view.media

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.base.getCourseSession
import com.common.entity.protomsg.CwPageMetaMsg
import com.jalnelia.aclass.pen.AnswerBoardView
import com.jalnelia.aclass.view.CoursePageView
import com.jalnelia.aclass.view.CourseWareView

/**
 * Walks up the parents until a known page container is found. A CourseWareView or the root of the
 * tree gives null.
 */
fun getCourseWarePageMeta(view: View): CwPageMetaMsg? {
    var v: View = view
    while (true) {
        when (v) {
            is CoursePageView -> {
                return v.getPageMeta()
            }
            is AnswerBoardView -> {
                val boardId = v.boardId
                // An answer board yields a new meta that carries only the board id as its cw_id.
                return CwPageMetaMsg().apply { cw_id = boardId }
            }
            is CourseWareView -> {
                return null
            }
            else -> {
                v = v.parent as? View
                    ?: return null

            }
        }
    }
}

/**
 * Throws ClassCastException when the view's context is not a LifecycleOwner.
 */
fun View.getViewLifecycle(): Lifecycle = (context as LifecycleOwner).lifecycle

/**
 * The defaults take the play flag and key from mediaStatus and the position in whole seconds.
 */
fun MediaView.sendStatus(
    play: Boolean = mediaStatus.playWhenReady,
    pos: Long = (curPosMs / 1000),
    key: Int = mediaStatus.playbackState
) {
    // Nothing is written while the activity is destroyed, the player is missing, playback has
    // ended or there is no data.
    if (!isActivityDestroyed&&player != null&&!mediaStatus.ended&&data!=null) {
        data.pos = pos.toInt()
        data.play = play
        data.key = key
        // key 0 only updates the local data without notifying
        if (key == 0){
            return
        }
        // When no page is found, the local data is still updated but nothing is sent.
        getCourseWarePageMeta(this)?.let {
            getCourseSession().sendMediaStatus(
                data, it.cw_id
            )
        }
    }
}
