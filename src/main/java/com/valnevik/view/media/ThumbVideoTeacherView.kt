/*
 * Thumbnail video view for the teacher. The delete icon removes the media from the enclosing page.
 * The pause icon pauses other media on the board and asks the course session to play a
 * detail-board copy of this data on that page. Both actions do nothing when no page meta is found.
 */
package com.valnevik.view.media

import android.content.Context
import android.view.View
import com.base.getCourseSession
import com.common.copyDetailBoard
import com.luck.picture.lib.R

class ThumbVideoTeacherView(mContext: Context) : VideoThumbView(mContext) {

    override fun onContentInflated(view: View) {
        super.onContentInflated(view)
        findViewById<View>(R.id.icon_delete)?.setOnClickListener {
            getCourseWarePageMeta(this)?.let {
                getCourseSession().deleteCourseMedia(
                    data, it.cw_id
                )
            }
        }
        findViewById<View>(R.id.iv_pause)?.setOnClickListener {
            getCourseWarePageMeta(this)?.also { meta ->
                (parent as? BoardLayout)?.apply {
                    // this@ThumbVideoTeacherView is needed because inside apply, this refers to
                    // the BoardLayout.
                    pauseOthers(this@ThumbVideoTeacherView)
                }
                getCourseSession().coursePlayVideo(
                    data.copyDetailBoard(), meta.cw_id
                )
            }
        }
    }

    override fun shouldReportProgress() = true
    override fun getLayoutRes() = R.layout.layout_yk_thumb_video_teacher
}
