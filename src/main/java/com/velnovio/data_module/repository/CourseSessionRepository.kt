/*
 * Wraps a remote course service behind suspend functions: each one turns its arguments into a
 * single service call and, in most cases, returns the result as an ApiResponse. All methods share
 * one service instance, which is built lazily from BaseRetrofitClient. Most methods run inside
 * executeHttp and pass the value that awaitCall hands to its lambda as the last argument of the
 * service method. submitUserList and replayProgress call awaitCall directly and return nothing.
 * Three methods send JSON bodies built with org.json and OkHttp's toRequestBody, while the rest
 * pass plain values straight to the service.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.BaseRetrofitClient
import com.velnovio.data_module.api.CloudApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.enitiy.CourseCard
import com.velnovio.data_module.enitiy.CourseList
import com.velnovio.data_module.enitiy.CourseMemberList
import com.velnovio.data_module.enitiy.CourseTool
import com.velnovio.data_module.enitiy.DeviceConfig
import com.velnovio.data_module.enitiy.PraiseData
import com.velnovio.data_module.enitiy.ReplayReport
import com.velnovio.model.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class CourseSessionRepository : BaseRemoteRepository() {
    /**
     * The service is created on first access rather than at construction, and Kotlin's default
     * lazy mode keeps that creation to one instance even if several coroutines touch it at once.
     */
    private val service: CloudApiService by lazy {
        BaseRetrofitClient().getService(CloudApiService::class.java)
    }

    /**
     * 我的点名
     */
    suspend fun buzzerCommit(
        courseId: String,
        userRole: Int
    ): ApiResponse<Any> {
        // courseId and userRole go to commitBuzzer as separate arguments, and the result comes
        // back typed as Any.
        return executeHttp {
            val map = mapOf<String, Any>("course_id" to courseId, "user_role" to userRole)
            awaitCall { service.commitBuzzer(courseId, userRole, it) }
        }
    }


    /**
     * 提交答案
     */
    suspend fun cardCommit(
        courseId: String,
        cardId: Int,
        choice: String
    ): ApiResponse<Any> {
        return executeHttp {
            val map = mapOf<String, Any>(
                "course_id" to courseId,
                "sequence" to cardId,
                "answer_result" to choice
            )
            // courseId, cardId and choice are forwarded unchanged as three separate arguments.
            awaitCall { service.commitCardAnswer(courseId, cardId, choice, it) }
        }
    }


    /**
     * 获取客户端配置信息
     */
    suspend fun clientDeviceConfig(): ApiResponse<DeviceConfig> {
        return executeHttp { awaitCall { service.getDeviceConfig(it) } }
    }

    //直播课连接房间
    suspend fun codeConnectRoom(
        inviteCode: String
    ): ApiResponse<ConnectCourse> {
        // Joins by invite code, whereas connectRoom joins by course id and crateCourseConnectRoom
        // creates a new course; all three yield a ConnectCourse.
        return executeHttp { awaitCall { service.joinCourseByInvite(inviteCode, it) } }
    }

    //直播课连接房间
    suspend fun connectRoom(
        courseId: String
    ): ApiResponse<ConnectCourse> {
        return executeHttp { awaitCall { service.joinCourse(courseId, it) } }
    }

    /**
     * 获取切片信息
     */
    suspend fun courseCardInfo(
        courseId: String,
        sequence: Int
    ): ApiResponse<CourseCard> {
        return executeHttp {
            val param = mapOf<String, Any>(
                "course_id" to courseId,
                "uid" to sequence
            )
            // courseId and sequence go straight to getCourseCard, so the card fetched is picked by
            // these two values alone.
            awaitCall { service.getCourseCard(courseId, sequence, it) }
        }
    }

    /**
     * 获取工具箱
     */
    suspend fun courseTool(
        courseId: String,
        userId: String
    ): ApiResponse<CourseTool> {
        return executeHttp {
            val param = mapOf<String, Any>(
                "course_id" to courseId
            )
            awaitCall { service.getCourseTool(courseId, "", it) }
        }
    }

    //直播课连接房间
    suspend fun crateCourseConnectRoom(): ApiResponse<ConnectCourse> {
        return executeHttp { awaitCall { service.createCourse(it) } }
    }

    /**
     * 确认下课成员
     */
    suspend fun submitUserList(
        courseId: String,
        userList: Array<Int>
    ) {
        val param = mapOf<String, Any>(
            "course_id" to courseId,
            "user_list" to userList
        )
        // Sends a JSON body such as {"course_id":"c1","user_list":[3,5]} for courseId "c1" and
        // userList [3,5]. Because this call is not wrapped in executeHttp and the function returns
        // Unit, the caller gets no response value.
        awaitCall { service.endSheet(
            (JSONObject(param).toString()).toRequestBody("application/json".toMediaType()),
            it
        ) }
    }

    /**
     * 点名进度上报
     */
    suspend fun replayProgress(
        courseId: String,
        progress: Int
    ) {
        // Only courseId and progress are sent. Like submitUserList, this runs outside executeHttp
        // and hands no result back.
        awaitCall { service.destroyTool(courseId, progress, it) }
    }

    /**
     * 结束课程
     */
    suspend fun finishCourse(courseId: String): ApiResponse<Any> {
        return executeHttp { awaitCall { service.finishCourse(courseId, it) } }
    }

    /**
     * 获取课程【我的课程】|【在线课程】|【历史课程】列表
     */
    suspend fun getCourseList(
        type: Int,
        offset: Int,
        limit: Int?
    ): ApiResponse<CourseList> {
        return executeHttp {
            val param = mapOf<String, Any>("type" to type, "offset" to offset)
            // limit may be null and is passed on as is, unlike type and offset, which are never
            // null.
            awaitCall { service.listCourses(type, offset, limit, it) }
        }
    }

    /**
     * 获取课程成员列表
     */
    suspend fun getCourseMemberList(
        courseId: String,
        userIdList: Int?
    ): ApiResponse<CourseMemberList> {
        return executeHttp {
            val param = HashMap<String, Any>()
            param["course_id"] = courseId
            if (userIdList != null) {
                param["uid"] = userIdList
            }
            // userIdList is a single nullable Int and is forwarded unchanged, null included.
            awaitCall { service.getCourseMembers(courseId, userIdList, it) }
        }
    }

    /**
     * 获取全课表扬
     */
    suspend fun getPraise(course_id: String): ApiResponse<PraiseData> {
        return executeHttp { awaitCall { service.getPraiseInfo(course_id, it) } }
    }

    /**
     * 视频课播放
     */
    suspend fun getVideoCourse(courseId: String): ApiResponse<ConnectCourse> {
        return executeHttp {
            val param = mapOf<String, Any>(
                "course_id" to courseId
            )
            awaitCall { service.getRecordInfo(courseId, it) }
        }
    }

    /**
     * 给学生点赞
     */
    suspend fun praiseGive(
        course_id: String,
        userList: ArrayList<Int>
    ): ApiResponse<Any> {
        return executeHttp {
            // Builds a body in which every id gets its own entry with praise_count fixed at 1. For
            // example, [7, 9] becomes
            // {"course_id":…,"user_list":[{"uid":7,"praise_count":1},{"uid":9,"praise_count":1}]}.
            // A repeated id yields repeated entries, and an empty list sends an empty array.
            val paramObj = JSONObject()
            paramObj.put("course_id", course_id)
            val userListObj = JSONArray()
            userList.forEach {
                val obj = JSONObject()
                obj.put("uid", it)
                obj.put("praise_count", 1)
                userListObj.put(obj)
            }
            paramObj.put("user_list", userListObj)
            val requestBody =
                paramObj.toString().toRequestBody("application/json; charset=UTF-8".toMediaType())
            awaitCall { service.givePraise(
                requestBody,
                it
            ) }
        }
    }

    /**
     * 上报进度条|视频进度
     */
    suspend fun replayReport(
        course_id: String,
        replayId: Int,
        progress: Int
    ): ApiResponse<ReplayReport> {
        return executeHttp { awaitCall { service.reportReplayProgress(course_id, replayId, progress, it) } }
    }

    /**
     * 上传跟读结果
     */
    suspend fun reportEcho(map: Map<String, Any?>): ApiResponse<Any> {
        return executeHttp {
            // The caller's map becomes the JSON body as is, so the caller chooses its keys and
            // values.
            awaitCall { service.reportEchoResult(
                (JSONObject(map).toString()).toRequestBody("application/json".toMediaType()),
                it
            ) }
        }
    }

    /**
     * 语音播报
     */
    suspend fun voiceNotice(cuid: String, user_id: Int): ApiResponse<BaseResponse> {
        // cuid and user_id are forwarded as is, and the response is a BaseResponse wrapped in
        // ApiResponse.
        return executeHttp { awaitCall { service.notifyCourseMember(cuid, user_id, it) } }
    }
}
