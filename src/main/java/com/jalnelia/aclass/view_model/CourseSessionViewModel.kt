/*
 * Sends a class session's live-course requests and returns each repository result to the UI in one
 * of two ways. Methods that take a listenerBuilder switch to the main dispatcher and let parseData
 * feed the response into the caller's ResultBuilder callbacks. The group-less getCourseMemberList,
 * getPraise, reportEcho and voiceNotice instead store the response in a public MutableLiveData for
 * observers. destroyAnswerBoard and destroySmallTools send requests whose replies are discarded.
 * Every method shares one lazily created repository, and none needs another to be called first.
 */
package com.jalnelia.aclass.view_model

import androidx.lifecycle.MutableLiveData
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.CourseCard
import com.velnovio.data_module.enitiy.CourseMemberList
import com.velnovio.data_module.enitiy.CourseTool
import com.velnovio.data_module.enitiy.DeviceConfig
import com.velnovio.data_module.enitiy.PraiseData
import com.velnovio.data_module.enitiy.ReplayReport
import com.velnovio.data_module.parseData
import com.velnovio.data_module.repository.CourseSessionRepository
import com.velnovio.framework.viewmodel.BaseViewModel
import com.velnovio.model.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CourseSessionViewModel : BaseViewModel() {

    /**
     * Built on the first request, so a screen that makes no call never creates the repository;
     * every method below reuses this one instance.
     */
    private val courseSessionRepository by lazy { CourseSessionRepository() }

    //课程成员列表
    val courseMemberListLiveData: MutableLiveData<ApiResponse<CourseMemberList>> =
        MutableLiveData()

    //点赞 送花
    val praiseLiveData: MutableLiveData<ApiResponse<PraiseData>> =
        MutableLiveData()

    //回令
    val echoLiveData: MutableLiveData<ApiResponse<Any>> =
        MutableLiveData()

    //举手
    val voiceNoticeLiveData: MutableLiveData<ApiResponse<BaseResponse>> =
        MutableLiveData()

    //带结果控件上传
    fun buzzerCommit(course_id: String, listenerBuilder: (ResultBuilder<*>.() -> Unit)) {
        launch {
            // The second argument is a fixed 1 on every buzzer commit; callers cannot change it.
            val apiResponse = courseSessionRepository.buzzerCommit(course_id, 1)
            // The response is fetched outside this block and only the parseData dispatch moves to
            // Dispatchers.Main, so the listener callbacks can touch views directly.
            withContext(Dispatchers.Main) {
                apiResponse.parseData(listenerBuilder)
            }
        }
    }

    fun cardCommit(
        course_id: String,
        cardIndex: Int,
        answer_result: String,
        listenerBuilder: (ResultBuilder<*>.() -> Unit)
    ) {
        launch {
            val apiResponse =
                courseSessionRepository.cardCommit(course_id, cardIndex, answer_result)
            withContext(Dispatchers.Main) {
                apiResponse.parseData(listenerBuilder)
            }

        }
    }

    fun clientDeviceConfig(listenerBuilder: (ResultBuilder<DeviceConfig>.() -> Unit)) {
        launch {
            val apiResponse = courseSessionRepository.clientDeviceConfig()
            withContext(Dispatchers.Main) {
                apiResponse.parseData(listenerBuilder)
            }
        }
    }

    fun courseCardInfo(
        course_id: String,
        cardIndex: Int,
        listenerBuilder: (ResultBuilder<CourseCard>.() -> Unit)
    ) {
        launch {
            val apiResponse = courseSessionRepository.courseCardInfo(course_id, cardIndex)
            withContext(Dispatchers.Main) {
                apiResponse.parseData(listenerBuilder)
            }
        }
    }

    fun courseTool(
        course_id: String,
        student_key: String,
        listenerBuilder: (ResultBuilder<CourseTool>.() -> Unit)
    ) {
        launch {
            val apiResponse = courseSessionRepository.courseTool(course_id, student_key)
            withContext(Dispatchers.Main) {
                apiResponse.parseData(listenerBuilder)
            }
        }
    }

    //销毁 答题板 板子上已经选择的答案
    fun destroyAnswerBoard(cwId: String, array: Array<Int>) {
        launch {
            // The reply is dropped, so the caller gets no success or failure signal, and the array
            // is sent as given, even when empty.
            courseSessionRepository.submitUserList(cwId, array)
        }
    }

    //销毁互动
    fun destroySmallTools(cwId: String, toolType: Int) {
        launch {
            // Clears the tool by calling replayProgress with toolType; as with destroyAnswerBoard,
            // the reply is ignored.
            courseSessionRepository.replayProgress(cwId, toolType)
        }
    }

    /**
     * 获取课程成员（所有分组）
     */
    fun getCourseMemberList(course_id: String) {
        launch {
            // Passing null for groupId is what separates this overload from the grouped one below,
            // which reports through a callback instead of courseMemberListLiveData.
            val courseMemberList = courseSessionRepository.getCourseMemberList(course_id, null)
            // setValue is called without a switch to Dispatchers.Main, and LiveData accepts
            // setValue only on the main thread, so this relies on launch running its block there;
            // the same holds for praiseLiveData, echoLiveData and voiceNoticeLiveData.
            courseMemberListLiveData.setValue(courseMemberList)
        }
    }

    /**
     * 获取课程成员
     */
    fun getCourseMemberList(
        course_id: String,
        groupId: Int,
        listenerBuilder: (ResultBuilder<CourseMemberList>.() -> Unit)
    ) {
        launch {
            val courseMemberList = courseSessionRepository.getCourseMemberList(course_id, groupId)
            withContext(Dispatchers.Main) {
                courseMemberList.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 获取点赞和送花数据
     */
    fun getPraise(courseId: String) {
        launch {
            val praise = courseSessionRepository.getPraise(courseId)
            praiseLiveData.setValue(praise)
        }
    }

    fun replayReport(
        courseId: String,
        replayId: Int,
        replayProgress: Int,
        listenerBuilder: ResultBuilder<ReplayReport>.() -> Unit
    ) {
        // Not in the screen's scope: the report sent on leaving (ReplayLayout.release) outlives the closing screen.
        GlobalScope.launch {
            // GlobalScope is tied to no lifecycle, so the main-thread callback below still fires
            // after this ViewModel is cleared; listeners must not assume their views are still
            // alive.
            val apiResponse = courseSessionRepository.replayReport(courseId, replayId, replayProgress)
            withContext(Dispatchers.Main) {
                apiResponse.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 上报回令的状态
     *
     * @param reportParams 上报的内容
     */
    fun reportEcho(reportParams: Map<String, Any?>) {
        launch {
            var response =
                courseSessionRepository.reportEcho(reportParams)
            // Each report overwrites the previous value, so an observer that attaches late sees
            // only the latest echo response.
            echoLiveData.setValue(response)
        }
    }

    /**
     * 举手
     *
     * @param noticeType 举手状态
     */
    fun voiceNotice(cwId: String, noticeType: Int) {
        launch {
            var response = courseSessionRepository.voiceNotice(cwId, noticeType)
            voiceNoticeLiveData.setValue(response)
        }
    }
}
