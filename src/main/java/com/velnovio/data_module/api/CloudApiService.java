/*
 * Declares the backend HTTP endpoints as a Retrofit interface whose methods are Kotlin suspend
 * functions seen from Java. Each takes a trailing Continuation and returns Object, which is either
 * the result or the coroutine suspension marker. Every endpoint is a POST. Most send form-encoded
 * @Field values, some send a raw RequestBody or a converter-serialized object, and several send no
 * body at all. Each reply is wrapped in ApiResponse, with the payload type named in the
 * continuation. Paths start with a slash, so Retrofit resolves them against the base URL's host
 * and drops any path the base URL carries.
 */
package com.velnovio.data_module.api;

import com.velnovio.data_module.enitiy.ApiResponse;
import com.velnovio.data_module.enitiy.ClientUrlConfig;
import com.velnovio.data_module.enitiy.CloudList;
import com.velnovio.data_module.enitiy.CloudMoveFilResponse;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.CourseCard;
import com.velnovio.data_module.enitiy.CourseList;
import com.velnovio.data_module.enitiy.CourseMemberList;
import com.velnovio.data_module.enitiy.CourseTool;
import com.velnovio.data_module.enitiy.DeviceConfig;
import com.velnovio.data_module.enitiy.EventReported;
import com.velnovio.data_module.enitiy.MoveCloudFolderResponse;
import com.velnovio.data_module.enitiy.OrgData;
import com.velnovio.data_module.enitiy.PhotoUpload;
import com.velnovio.data_module.enitiy.PraiseData;
import com.velnovio.data_module.enitiy.ReplayReport;
import com.velnovio.data_module.enitiy.SearchCloudFileResponse;
import com.velnovio.data_module.enitiy.UpdateCloudCourseware;
import com.velnovio.data_module.enitiy.UploadCloudFileResponse;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.enitiy.UserPermissionInfo;
import com.velnovio.data_module.enitiy.VersionCheck;
import com.velnovio.model.BaseResponse;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CloudApiService {

    @FormUrlEncoded
    @POST("/user/auth/msg/code")
    Object sendSmsCode(
            @Field("phone") String phone,
            @Field("biz_type") String bizType,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * uid is a boxed Integer, and when it is null Retrofit leaves uid out of the form. In that
     * case only course_id is sent.
     */
    @FormUrlEncoded
    @POST("/course/member/list")
    Object getCourseMembers(
            @Field("course_id") String courseId,
            @Field("uid") Integer uid,
            Continuation<? super ApiResponse<CourseMemberList>> $completion
    );

    /**
     * Shares the /course/room/connect path and the ConnectCourse result with joinCourse, but sends
     * invitation_code instead of course_id.
     */
    @FormUrlEncoded
    @POST("/course/room/connect")
    Object joinCourseByInvite(
            @Field("invitation_code") String invitationCode,
            Continuation<? super ApiResponse<ConnectCourse>> $completion
    );

    /**
     * Sends the caller-built RequestBody unchanged, with its own content type, so the caller
     * decides how the items to delete are encoded.
     */
    @POST("/resource/netdisk/del")
    Object deleteCloudFile(
            @Body RequestBody body,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * Same path as joinCourseByInvite, keyed by course_id instead of an invitation code.
     */
    @FormUrlEncoded
    @POST("/course/room/connect")
    Object joinCourse(
            @Field("course_id") String courseId,
            Continuation<? super ApiResponse<ConnectCourse>> $completion
    );

    /**
     * Has no request parameters, so the POST goes out with an empty body.
     */
    @POST("/user/org/list")
    Object getOrgList(
            Continuation<? super ApiResponse<OrgData>> $completion
    );

    @FormUrlEncoded
    @POST("/user/auth/login/pwd")
    Object loginWithPassword(
            @Field("phone") String phone,
            @Field("pwd") String password,
            Continuation<? super ApiResponse<UserInfo>> $completion
    );

    /**
     * uid is a primitive int here, unlike in getCourseMembers, so it is always sent and can never
     * be omitted.
     */
    @FormUrlEncoded
    @POST("/course/member/notify")
    Object notifyCourseMember(
            @Field("course_id") String courseId,
            @Field("uid") int uid,
            Continuation<? super ApiResponse<BaseResponse>> $completion
    );

    @FormUrlEncoded
    @POST("/course/tool/card/info")
    Object getCourseCard(
            @Field("course_id") String courseId,
            @Field("uid") int uid,
            Continuation<? super ApiResponse<CourseCard>> $completion
    );

    @FormUrlEncoded
    @POST("/course/praise/info")
    Object getPraiseInfo(
            @Field("course_id") String courseId,
            Continuation<? super ApiResponse<PraiseData>> $completion
    );

    /**
     * dir_id is always sent as an int next to dir_name. The reply payload is untyped.
     */
    @FormUrlEncoded
    @POST("/resource/netdisk/dir/create")
    Object createCloudDir(
            @Field("dir_id") int dirId,
            @Field("dir_name") String dirName,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * Takes no input and returns ConnectCourse, the same payload type as the connect endpoints.
     */
    @POST("/course/create")
    Object createCourse(
            Continuation<? super ApiResponse<ConnectCourse>> $completion
    );

    /**
     * Passes an EventReported object rather than a RequestBody, so the converter configured on the
     * Retrofit instance builds the body. A null value is rejected by Retrofit.
     */
    @POST("/event/report")
    Object reportEvent(
            @Body EventReported event,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * The X-Key-Filekey header carries fileKey alongside the raw RequestBody. A null fileKey makes
     * Retrofit omit the header.
     */
    @POST("/user/photo/upload")
    Object uploadUserPhoto(
            @Header("X-Key-Filekey") String fileKey,
            @Body RequestBody body,
            Continuation<? super ApiResponse<PhotoUpload>> $completion
    );

    /**
     * Returns the same UserInfo payload as loginWithPassword and loginWithToken. Here the second
     * field is the SMS code.
     */
    @FormUrlEncoded
    @POST("/user/auth/login/msg")
    Object loginWithSmsCode(
            @Field("phone") String phone,
            @Field("code") String code,
            Continuation<? super ApiResponse<UserInfo>> $completion
    );

    @POST("/client/upgrade/check")
    Object checkClientVersion(
            Continuation<? super ApiResponse<VersionCheck>> $completion
    );

    /**
     * student_key is a String sent next to course_id, and a null value drops that field from the
     * form.
     */
    @FormUrlEncoded
    @POST("/course/tool")
    Object getCourseTool(
            @Field("course_id") String courseId,
            @Field("student_key") String studentKey,
            Continuation<? super ApiResponse<CourseTool>> $completion
    );

    @FormUrlEncoded
    @POST("/course/finish")
    Object finishCourse(
            @Field("course_id") String courseId,
            Continuation<? super ApiResponse<Object>> $completion
    );

    @POST("/user/permission/info")
    Object getUserPermission(
            Continuation<? super ApiResponse<UserPermissionInfo>> $completion
    );

    /**
     * Raw body like deleteCloudFile, but the reply is typed as CloudMoveFilResponse rather than
     * Object.
     */
    @POST("/resource/netdisk/move")
    Object moveCloudFile(
            @Body RequestBody body,
            Continuation<? super ApiResponse<CloudMoveFilResponse>> $completion
    );

    /**
     * Sends file metadata only; no file bytes travel in this form. file_size is a long, so a
     * 3,000,000,000-byte file fits, whereas an int would overflow past 2,147,483,647.
     */
    @FormUrlEncoded
    @POST("/resource/netdisk/file/upload")
    Object uploadCloudFile(
            @Field("dir_id") int dirId,
            @Field("file_name") String fileName,
            @Field("file_md5") String fileMd5,
            @Field("file_size") long fileSize,
            Continuation<? super ApiResponse<UploadCloudFileResponse>> $completion
    );

    @FormUrlEncoded
    @POST("/user/update")
    Object updateUser(
            @Field("nick_name") String nickName,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * phone, code and the new pwd go in one request. A null String among them is left out of the
     * form by Retrofit.
     */
    @FormUrlEncoded
    @POST("/user/auth/reset/pwd")
    Object resetPassword(
            @Field("phone") String phone,
            @Field("code") String code,
            @Field("pwd") String password,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * user_role is a primitive int, so it is always present in the form.
     */
    @FormUrlEncoded
    @POST("/course/tool/buzzer/commit")
    Object commitBuzzer(
            @Field("course_id") String courseId,
            @Field("user_role") int userRole,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * replay_progress and replay_id are ints and always sent, and progress is passed through
     * exactly as the caller gives it.
     */
    @FormUrlEncoded
    @POST("/course/replay/report")
    Object reportReplayProgress(
            @Field("course_id") String courseId,
            @Field("replay_progress") int progress,
            @Field("replay_id") int replayId,
            Continuation<? super ApiResponse<ReplayReport>> $completion
    );

    @POST("/course/tool/sheet/end")
    Object endSheet(
            @Body RequestBody body,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * operate_type and file_id are primitive ints, always sent with course_id. The reply is typed
     * as UpdateCloudCourseware.
     */
    @FormUrlEncoded
    @POST("/course/courseware/update")
    Object updateCourseware(
            @Field("operate_type") int operateType,
            @Field("course_id") String courseId,
            @Field("file_id") int fileId,
            Continuation<? super ApiResponse<UpdateCloudCourseware>> $completion
    );

    /**
     * Returns ConnectCourse, the same payload type as joining a course.
     */
    @FormUrlEncoded
    @POST("/course/record/info")
    Object getRecordInfo(
            @Field("course_id") String courseId,
            Continuation<? super ApiResponse<ConnectCourse>> $completion
    );

    @FormUrlEncoded
    @POST("/user/org/update")
    Object updateOrg(
            @Field("org_id") int orgId,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * The directory contents come back as CloudList.
     */
    @FormUrlEncoded
    @POST("/resource/netdisk/dir/cd")
    Object browseCloudDir(
            @Field("dir_id") int dirId,
            Continuation<? super ApiResponse<CloudList>> $completion
    );

    /**
     * Sends nothing and returns UserInfo, the same payload type as the login endpoints.
     */
    @POST("/user/auth/keepalive")
    Object keepAlive(
            Continuation<? super ApiResponse<UserInfo>> $completion
    );

    /**
     * Unlike the other config endpoints, this one takes a raw RequestBody.
     */
    @POST("/client/url/config")
    Object getClientUrlConfig(
            @Body RequestBody body,
            Continuation<? super ApiResponse<ClientUrlConfig>> $completion
    );

    /**
     * type and id are ints and always sent, while name is a String that is omitted if null.
     */
    @FormUrlEncoded
    @POST("/resource/netdisk/rename")
    Object renameCloudFile(
            @Field("type") int type,
            @Field("id") int id,
            @Field("name") String name,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * sequence is an int and always sent. answer_result is a String, and the result is untyped.
     */
    @FormUrlEncoded
    @POST("/course/tool/card/commit")
    Object commitCardAnswer(
            @Field("course_id") String courseId,
            @Field("sequence") int sequence,
            @Field("answer_result") String answerResult,
            Continuation<? super ApiResponse<Object>> $completion
    );

    @POST("/client/device/config")
    Object getDeviceConfig(
            Continuation<? super ApiResponse<DeviceConfig>> $completion
    );

    /**
     * Raw body, sent as given, with an untyped reply.
     */
    @POST("/rtc/device/echo_report")
    Object reportEchoResult(
            @Body RequestBody body,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * Raw body, so the caller chooses both the encoding and the content type.
     */
    @POST("/course/praise/give")
    Object givePraise(
            @Body RequestBody body,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * Takes dir_id like browseCloudDir but returns MoveCloudFolderResponse.
     */
    @FormUrlEncoded
    @POST("/resource/netdisk/move/list")
    Object listMoveFolders(
            @Field("dir_id") int dirId,
            Continuation<? super ApiResponse<MoveCloudFolderResponse>> $completion
    );

    @FormUrlEncoded
    @POST("/course/tool/destroy")
    Object destroyTool(
            @Field("course_id") String courseId,
            @Field("tool_type") int toolType,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * type and offset are primitive ints and always sent, while category_type is an Integer. A
     * call with category null therefore sends only type and offset.
     */
    @FormUrlEncoded
    @POST("/course/list")
    Object listCourses(
            @Field("type") int courseType,
            @Field("offset") int offset,
            @Field("category_type") Integer category,
            Continuation<? super ApiResponse<CourseList>> $completion
    );

    /**
     * Sends only the code field, and the reply is untyped.
     */
    @FormUrlEncoded
    @POST("/user/auth/unregist")
    Object unregister(
            @Field("code") String code,
            Continuation<? super ApiResponse<Object>> $completion
    );

    /**
     * Sends phone and a token instead of a password or SMS code. The result type matches the other
     * logins.
     */
    @FormUrlEncoded
    @POST("/user/auth/login/token")
    Object loginWithToken(
            @Field("phone") String phone,
            @Field("token") String token,
            Continuation<? super ApiResponse<UserInfo>> $completion
    );

    /**
     * key is the only field, so a null key leaves the form with no fields at all.
     */
    @FormUrlEncoded
    @POST("/resource/netdisk/search")
    Object searchCloudFiles(
            @Field("key") String key,
            Continuation<? super ApiResponse<SearchCloudFileResponse>> $completion
    );
}
