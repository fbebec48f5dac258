/*
 * Runs course-room and course-list requests for observers. Each public method starts a coroutine
 * through the inherited launch, waits for one CourseSessionRepository call, and stores the
 * returned ApiResponse in a LiveData field. Callers observe these fields rather than getting
 * return values, so a later request overwrites the value from an earlier one.
 */
package com.jalnelia.aclass.view_model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.enitiy.CourseList
import com.velnovio.data_module.repository.CourseSessionRepository
import com.velnovio.framework.viewmodel.BaseViewModel

class CourseViewModel : BaseViewModel() {

    /**
     * Both codeConnectRoom and connectRoom write to this field, so an observer cannot tell which
     * way of joining produced the latest value.
     */
    val connectRoomResult : MutableLiveData<ApiResponse<ConnectCourse?>> = MutableLiveData()
    val createRoomResult : MutableLiveData<ApiResponse<ConnectCourse?>> = MutableLiveData()
    val videoCourseResult : MutableLiveData<ApiResponse<ConnectCourse?>> = MutableLiveData()
    val courseWaitingResult: MutableLiveData<ApiResponse<CourseList?>> = MutableLiveData()
    val courseHistoryResult: MutableLiveData<ApiResponse<CourseList?>> = MutableLiveData()
    //课程信息
    val courseInfo : MutableLiveData<CourseInfo> = MutableLiveData()
    //课程历史记录条数
    val courseHistoryCount: MutableLiveData<Int>  = MutableLiveData()

    /**
     * The repository is built on first use, so constructing the view model does not create one.
     */
    private val courseSessionRepository : CourseSessionRepository by lazy{
        CourseSessionRepository()
    }

    /**
     * 使用邀请码加入房间
     */
    fun codeConnectRoom(invitation_code: String  , context: Context) = launch {
        // This assigns value rather than posting it, so launch must run this block on the main
        // thread.
        connectRoomResult.value = courseSessionRepository.codeConnectRoom(invitation_code)
    }

    /**
     * 使用课程ID加入房间
     */
    fun connectRoom(courseId: String , context: Context) = launch {
        connectRoomResult.value = courseSessionRepository.connectRoom(courseId)
    }

    /**
     *  获取创建课程的连接房间信息
     */
    fun crateCourseConnectRoom() = launch{
        createRoomResult.value = courseSessionRepository.crateCourseConnectRoom()
    }

    /**
     * 等待课程
     */
    fun getCourseWaitingList(page: Int){
        launch {
            // The waiting and history lists use the same repository call and differ only in the
            // first argument. The waiting list passes no month filter.
            courseWaitingResult.value = courseSessionRepository.getCourseList(1, page, null)
        }
    }

    /**
     * 历史课程
     */
    fun getCourseHistoryList(page: Int, monthTimestamp: Int) {
        launch {
            courseHistoryResult.value = courseSessionRepository.getCourseList(2, page, monthTimestamp)
        }
    }

    fun getVideoCourse(courseId: String) {
        launch {
            videoCourseResult.value = courseSessionRepository.getVideoCourse(courseId)
        }
    }

}
