/*
 * Audio media view for the teacher. Its delete icon asks the course session to remove this media
 * from the page found above it, its player controls go through the shared control dispatcher, and
 * the player is set up again each time media becomes ready.
 */
package com.valnevik.view.media

import android.content.Context
import android.view.View
import com.base.getCourseSession
import com.luck.picture.lib.R

class AudioTeacherView(mContext: Context) : AudioMediaView(mContext) {
    override fun initPlayer() {
        super.initPlayer()
    }

    override fun onContentInflated(view: View) {
        super.onContentInflated(view)
        findViewById<View>(R.id.icon_delete)?.setOnClickListener {
            // Nothing is deleted when no page meta is found above this view.
            getCourseWarePageMeta(this)?.let {
                getCourseSession().deleteCourseMedia(
                    data, it.cw_id
                )
            }
        }
        playerView.setControlDispatcher(controlDispatcher)
    }

    override fun onMediaReady() {
        super.onMediaReady()
        initPlayer()
    }

    override fun getLayoutRes() = R.layout.layout_yk_audio_teacher

    override fun shouldReportProgress() = true

}
