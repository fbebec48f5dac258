/*
 * Declares the classroom state and commands that shared modules use without depending on the app:
 * member and stage queries, courseware page and media actions, role checks and mode flags. Callers
 * reach it through the registered implementation, so every member except isToastEnabled behaves as
 * that implementation decides.
 */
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

    /**
     * Exposed as MutableLiveData, so holders of the session can post member updates as well as
     * observe them.
     */
    fun memberLiveData(): MutableLiveData<CourseMember>

    fun maxPageIndex(): Int

    fun isCourseWareRunning(): Boolean

    fun onPraiseReceived(totalPraise: Int)

    fun onStageMembers(): List<CourseMember>

    fun isMemberStudent(): Boolean

    fun setHeadStageItem(stageCount: Int, removeFirst: Boolean)

    /**
     * isToastEnabled's default is built on this and isAssistant, so an implementation that changes
     * either one also changes who sees the toasts.
     */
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

    /**
     * Unlike closeVideoPlayer, coursePlayVideo and deleteCourseMedia, this takes a non-null
     * DetailBoard, so Kotlin callers must have a board before calling.
     */
    fun sendMediaStatus(data: CwPageStateMsg.DetailBoard, roleType: Int)

    fun isCourseWareReady(): Boolean

    fun hasSession(): Boolean

    /**
     * The index is nullable in the signature; what a null index does is left to the
     * implementation.
     */
    fun deleteCoursePage(index: Int?)

    fun deleteCourseMedia(pageStateMsg: CwPageStateMsg.DetailBoard?, roleType: Int)

    /** The own member is an assistant (identity 12). */
    val isAssistant: Boolean

    /** The course's invitation code. */
    val inviteCode: String

    fun getTeacherUid(): Int

    /** Whether the course is split into groups (group channels, group names in the lists). */
    fun isGroupMode(): Boolean

    /** Whether the own user may turn page following on and off. */
    fun isPageSyncEnabled(): Boolean

    /** The courseware tab chosen in the tab bar (its cw_id). */
    fun setCwId(cwId: Int?)

    /** The room state is synced, so received pen data may be drawn. */
    fun isReady(): Boolean

    /** How many members fit on the stage. */
    fun getMaxStageCount(): Int

    /** Whether the own user may put members on and off the stage. */
    fun isStageControlEnabled(): Boolean

    /** Focus mode: the stage brings mic and camera with it, so they can't be granted one by one. */
    fun isMediaControlMode(): Boolean

    /** Automatic stage rotation is on. */
    fun isRotationActive(): Boolean

    fun updateStageState(uid: Int, onStage: Boolean)

    /** A member was praised: show it. */
    fun onMemberPraised(uid: Int)

    /** Join/leave, hand-raise and countdown toasts are for those who run the class (teacher, assistant). */
    fun isToastEnabled(): Boolean = isTeacher() || isAssistant
}
