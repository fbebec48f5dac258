package com.base.proxy

import androidx.lifecycle.MutableLiveData
import com.common.entity.protomsg.CwPageStateMsg
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CourseMember

/**
 * The running classroom as the shared modules see it; the app registers its implementation
 * (ProxyFactory.createCourseProxy) and getCourseSession() returns it.
 */
interface CourseSession {
    fun memberMap(): Map<Int, CourseMember>

    fun memberLiveData(): MutableLiveData<CourseMember>

    fun maxPageIndex(): Int

    fun isCourseWareRunning(): Boolean

    fun onPraiseReceived(totalPraise: Int)

    fun onStageMembers(): List<CourseMember>

    fun isMemberStudent(): Boolean

    fun setHeadStageItem(stageCount: Int, removeFirst: Boolean)

    fun isTeacher(): Boolean

    fun isToolsSelected(): Boolean

    fun closeVideoPlayer(pageStateMsg: CwPageStateMsg.DetailBoard?, roleType: Int)

    fun stageCount(): Int

    fun addFileToCourse(file: CloudDiverFile): Boolean

    fun courseId(): String

    fun teacherSwitchCoursePage(index: Int)

    fun isCourseTypeThree(): Boolean

    fun isReplayMode(): Boolean

    fun coursePlayVideo(pageStateMsg: CwPageStateMsg.DetailBoard?, roleType: Int)

    fun sendMediaStatus(data: CwPageStateMsg.DetailBoard, roleType: Int)

    fun isCourseWareReady(): Boolean

    fun hasSession(): Boolean

    fun deleteCoursePage(index: Int?)

    fun deleteCourseMedia(pageStateMsg: CwPageStateMsg.DetailBoard?, roleType: Int)
}
