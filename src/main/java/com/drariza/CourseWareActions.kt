/*
 * Extension functions on CourseSession that turn teacher actions on courseware into encoded
 * messages and send them through the drawing SDK. Each message object is filled in, encoded into a
 * Gson JsonObject by ProtoMsgCodec, and sent as bytes under an integer key. The key is either
 * fixed or built by OR-ing a prefix with a courseware or object id. After a send returns 0,
 * several paths replay the same bytes into courseWareView.onKvCourseData, using action 1 for a
 * write or 2 for a delete, often posted or delayed onto the view. New object ids come from the
 * shared atomicIdInfo range, and new courseware ids and z-orders are derived from the view's
 * current maxima.
 */
package com.drariza

import android.graphics.Bitmap
import android.widget.ImageView
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.pen.CoordConverter
import com.drariza.rtc.pellemex.RecorderLog
import com.drariza.rtc.pellemex.WenbaPellemexSdk
import com.common.entity.protomsg.CwAnswerCardMsg
import com.common.entity.protomsg.CwAnswerSheetActionMsg
import com.common.entity.protomsg.CwDestoryMsg
import com.common.entity.protomsg.CwGlobalStateMsg
import com.common.entity.protomsg.CwPageMetaMsg
import com.common.entity.protomsg.CwPageStateMsg
import com.common.entity.protomsg.ProtoMsgCodec
import com.google.gson.JsonObject
import com.velnovio.cloud.adapter.CloudFileAdapter2
import com.velnovio.cloud.extensions.fromCloudFile
import com.velnovio.cloud.extensions.toCourseMediaObject
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.data_module.utils.EventTool
import com.velnovio.proxy.AppConfig
import kotlin.math.max

// --- 课件操作层：发送和处理课程相关的KV数据 ---

/** 添加课程文件（图片/视频/音频等） */
fun CourseSession.addCourseMedia(file: CloudDiverFile) {
    // Returns before the id counter is touched, so a caller without permission uses up no object
    // id.
    if (!checkPermits()) return

    val atomicIdInfo = this.atomicIdInfo
    // Stops when no id range is assigned or the range is used up. hasNextInRange is checked before
    // lastPos advances, so allocated ids stay within the range.
    if(atomicIdInfo == null || !atomicIdInfo.hasNextInRange()) return
    val cwId = courseWareView.courseCwId
    // Falls back to the page view of courseware 1 when no page is current, so size and offset
    // still come from a page.
    val page = courseWareView.curPageView ?: courseWareView.getPageView(1)
    val pageWidth = page.getWidth()
    val pageHeight = page.getHeight()
    val dBoard = file.toCourseMediaObject()
    // Allocates the next id by advancing lastPos: with lastPos 41 the board gets 42 and lastPos
    // becomes 42. The advanced counter goes to updateAtomicId before anything is sent, so the id
    // stays used even if the board is never added.
    dBoard.object_id = atomicIdInfo.lastPos + 1
    atomicIdInfo.lastPos = dBoard.object_id
    dBoard.creator_id = CourseSession.getMyUid()
    dBoard.page = courseWareView.curPageIndex
    // Places the new object above every existing one and raises maxObjectZ, so the next media
    // stacks above it.
    dBoard.z = courseWareView.maxObjectZ + 1
    courseWareView.maxObjectZ = dBoard.z
    updateAtomicId(atomicIdInfo)
    when (dBoard.object_type) {
        2 -> {
            // 图片：先获取图片尺寸以决定初始大小
            val offsetLocal = page.currOffset
            // Images get their size and position only once the scaled bitmap arrives.
            // ImageFitCallback fits the image and queues the board itself, so this branch returns
            // early instead of reaching the delayed add below.
            val imageCallback: androidx.core.util.Consumer<Bitmap> = ImageFitCallback(this, cwId, pageWidth, pageHeight, dBoard, offsetLocal)
            // The bitmap is loaded within 1920 by 1080 using CENTER_INSIDE, which bounds the size
            // the callback has to fit.
            val widthLimit = 1920
            val heightLimit = 1080
            AppConfig.getImageLoader().loadScaledBitmap(CourseSession.getInstance()?.courseWareView?.context, dBoard.path, widthLimit, heightLimit, ImageView.ScaleType.CENTER_INSIDE, imageCallback)
            return
        }
        6 -> {
            // 固定位置放置
            dBoard.pos_x = 8320
            dBoard.pos_y = 5400 + page.currOffset - 720
        }
        5 -> {
            // 固定位置放置
            dBoard.pos_x = 6990
            dBoard.pos_y = 5400 + page.currOffset - 520
        }
        else -> {
            // 默认放在页面中心
            dBoard.pos_x = CoordConverter.localToStdX(pageWidth, pageWidth / 2)
            dBoard.pos_y = CoordConverter.localToStdY(pageHeight, pageHeight / 2) + page.currOffset
        }
    }
    // 延迟500ms后加入待添加列表
    courseWareView?.postDelayed({ addPendingBoard(dBoard) }, 500)
}

/** 发送答题卡操作 */
fun CourseSession.answerBoard(action: Int, page: Int) {
    // Sent under the fixed key 0x8000000 with no courseware id and without a permission check.
    val msg = CwAnswerSheetActionMsg()
    msg.action = action
    msg.page = page
    val sendObj = JsonObject()
    ProtoMsgCodec.encodeTo(msg, sendObj, 0)
    sdk.sendDrawObjData(
        0x8000000,
        sendObj.toString().toByteArray(),
        sendObj.toString().length
    )
}

/** 检查当前用户是否有权限操作课程（老师或授权用户） */
fun CourseSession.checkPermits(): Boolean {
    // Looks up the current user's own membership. A user missing from memberMap is never
    // permitted; otherwise either the identity check or the state bit grants access.
    val member:CourseMember? = memberMap.get(CourseSession.getMyUid())
    return member != null && (member.isIdentity9() || member.isStateBit16)
}

/** 关闭答题卡 */
fun CourseSession.closeAnswerCard() {
    // Goes out as a control message rather than a keyed draw object, so no local onKvCourseData
    // update follows.
    val msg: CwAnswerCardMsg = CwAnswerCardMsg()
    msg.type = 3
    val jsonObj: JsonObject = JsonObject()
    ProtoMsgCodec.encodeTo(msg, jsonObj, 0)
    sdk.sendCtrlMessage(0, 0, jsonObj.toString().toByteArray())
}

/** 播放课程视频 */
fun CourseSession.coursePlayVideo(data: CwPageStateMsg.DetailBoard, cwId: Int) {
    // Takes an object id from the same range as addCourseMedia. The id is used up even if the page
    // lookup below returns null.
    val atomicIdInfo = this.atomicIdInfo
    if(atomicIdInfo == null || !atomicIdInfo.hasNextInRange()) return
    data.object_id = atomicIdInfo.lastPos + 1
    atomicIdInfo.lastPos = data.object_id
    updateAtomicId(atomicIdInfo)
    val page = courseWareView.getPageView(cwId)
    if (page != null) {
        val msg = CwPageStateMsg()
        msg.cw_cmd_type = 1
        msg.detailBoard = data
        msg.cw_id = cwId
        // Overwrites the caller's board in place to cover the whole page: 19200 by 10800 standard
        // units at x 0 and the page's scroll offset. z is set to 1000000 and mid to the board's
        // own object id.
        data.play = true
        data.object_type = 7
        data.width = 19200
        data.height = 10800
        data.max = true
        data.mid = data.object_id
        data.pos_x = 0
        data.pos_y = page.currOffset
        data.z = 1000000
        data.page = page.currPage
        val detail: JsonObject = JsonObject()
        try {
            ProtoMsgCodec.encodeTo(msg, detail, 0)
            val json: String = detail.toString()
            val start: ByteArray = json.toByteArray()
            RecorderLog.logInfo(CourseSession.TAG, "setDetailBoardZ detail:" + detail)
            // Sends through the SDK singleton rather than this session's sdk field. On success,
            // the same bytes are posted to the view so it applies the record that was sent.
            val result: Int = WenbaPellemexSdk.getInstance().sendDrawObjData(data.getKey(), start, start.size)
            if (result == 0) {
                courseWareView.post(Runnable {
                    courseWareView.onKvCourseData(
                        1,
                        data.getKey(),
                        start
                    )
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/** 删除课程中的媒体对象 */
fun CourseSession.deleteCourseMedia(data: CwPageStateMsg.DetailBoard?, cwId: Int) {
    // Only object types 5, 6 and 7 need permission. Any other type, or a null board, passes this
    // check, and a null board then does nothing below.
    if ((data?.object_type == 5 || data?.object_type == 7 || data?.object_type == 6) && !checkPermits()) {
        return
    }
    // The view drops the object only after the SDK delete returns 0, so a failed delete leaves the
    // view unchanged.
    if (data != null && sdk.deleteDrawObjData(data.key) == 0) {
        courseWareView.onKvCourseData(2, data.key, null)
    }
}

/** 销毁答题器等小组件 */
fun CourseSession.deleteSmallTools(type: Int) {
    // Like closeAnswerCard, this is sent as a control message, so the view is not updated here.
    val j = JsonObject()
    val meta = CwDestoryMsg()
    meta.setType(type)
    ProtoMsgCodec.encodeTo(meta, j, 0)
    sdk.sendCtrlMessage(
        0,
        0,
        j.toString().toByteArray()
    )
}

/** 当前角色是否可以操作课程 */
fun canOperateCourse(): Boolean {
    // Requires both a live session and the teacher role; replay mode blocks operation even for the
    // teacher.
    return !CourseSession.isReplayMode() && CourseSession.isTeacher()
}

/** 获取用户角色（处理0的特殊情况） */
fun getUserRole(): Byte {
    // A nonzero board color index is returned as the role unchanged, and only 0 is replaced by 1
    // or 2. The result is narrowed to Byte, which keeps only the low 8 bits.
    var role = CourseSession.getBoardColorIndex()
    if (role == 0) {
        role = if (CourseSession.isTeacher()) {
            1 // 老师
        } else {
            2 // 学生
        }
    }
    return role.toByte()
}

/** 发送课程页面元数据（创建/更新页面） */
fun CourseSession.sendCourseMeta(msg: CwPageMetaMsg) {
    val sendMsg: JsonObject = JsonObject()
    try {
        ProtoMsgCodec.encodeTo(msg, sendMsg, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Meta records use the 0x1000000 prefix: cw_id 3 gives key 0x1000003, the same key
    // teacherDeleteCoursePage deletes.
    val key: Int = 0x1000000 or msg.cw_id
    val json: String = sendMsg.toString()
    val start: ByteArray = json.toByteArray()
    val result: Int = sdk.sendDrawObjData(key, start, start.size)
    if (result == 0) {
        // After a successful write, the global max id is re-sent so it is at least the new cw_id.
        // The view is updated 500 ms later with the bytes that were sent.
        sendMaxId(msg.cw_id)
        courseWareView?.postDelayed(Runnable {
            courseWareView.onKvCourseData(
                1,
                key,
                start
            )
        }, 500)
    }
}

/** 发送课程状态 */
fun CourseSession.sendCoursePageStatus(msg: CwPageStateMsg, syncImmidiate: Boolean) {
    val sendMsg: JsonObject = JsonObject()
    try {
        ProtoMsgCodec.encodeTo(msg, sendMsg, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Page state is keyed by the bare cw_id, which is the first key teacherDeleteCoursePage
    // deletes.
    val key: Int = 0 or msg.cw_id
    // The local view is updated before the permission check, so it changes even when checkPermits
    // then stops the send.
    if (syncImmidiate) //先本地通知一遍
    {
        courseWareView.onKvCourseData(
            1,
            key,
            sendMsg.toString().toByteArray()
        )
    }
    if (!checkPermits()) return
    val json: String = sendMsg.toString()
    val start: ByteArray = json.toByteArray()
    sdk.sendDrawObjData(key, start, sendMsg.toString().toByteArray().size)
}

/** 同步当前最大页面ID到SDK */
fun CourseSession.sendMaxId(maxId: Int) {
    val globalMsg = CwGlobalStateMsg()
    // Takes the larger of the view's max and the given id, so a smaller id never lowers the shared
    // max: with maxCourseCwId 5 and maxId 3, 5 is sent.
    globalMsg.max_id = max(
        courseWareView.maxCourseCwId,
        maxId
    )
    val sendMsg: JsonObject = JsonObject()
    try {
        ProtoMsgCodec.encodeTo(globalMsg, sendMsg, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    //发送到SDK
    sdk.sendDrawObjData(
        0x2000000,
        sendMsg.toString().toByteArray(),
        sendMsg.toString().toByteArray().size
    )
}

/** 同步媒体对象状态 */
fun CourseSession.sendMediaStatus(detailBoard: CwPageStateMsg.DetailBoard, cwId: Int) {
    // cw_cmd_type 1 wraps a single board, as in coursePlayVideo. The record is keyed by the
    // board's own key, not by cwId.
    val msg = CwPageStateMsg()
    msg.cw_cmd_type = 1
    msg.detailBoard = detailBoard
    msg.cw_id = cwId
    val sendObj: JsonObject = JsonObject()
    try {
        ProtoMsgCodec.encodeTo(msg, sendObj, 0)
        val start: ByteArray = sendObj.toString().toByteArray()
        val result: Int = WenbaPellemexSdk.getInstance().sendDrawObjData(detailBoard.getKey(), start, start.size)
        if (result == 0) {
            courseWareView.post(Runnable {
                val objectType: Int = detailBoard.object_type
                // After a successful send, types 5, 6 and 7 skip the local update; every other
                // type is applied to the view with the sent bytes.
                if (objectType != 5 && objectType != 7 && objectType != 6) {
                    courseWareView.onKvCourseData(
                        1,
                        detailBoard.getKey(),
                        start
                    )
                }
            })
        }
    } catch (ee: Exception) {
        ee.printStackTrace()
    }
}

/** 老师添加课程页面（如PDF页面等） */
fun CourseSession.teacherAddCoursePage(cloudDiverFile: CloudDiverFile) {
    if (!checkPermits()) {
        return
    }
    // Courseware id 2 is left out of the duplicate search, so a file used by teacherAddMainCw can
    // still be added as a separate page.
    val pages = courseWareView.getCourseFileList().filter { it.cwId != 2 }
    var insert = CloudFileAdapter2.findExistingFile(pages, cloudDiverFile)
    // A matching file with a nonzero id is switched to rather than added twice. A match with id 0
    // is treated as a new file.
    if (insert != null && insert.cwId != 0) {
        teacherSwitchCoursePage(insert.cwId)
        return
    } else {
        val msg = CwPageMetaMsg()
        msg.fromCloudFile(cloudDiverFile)
        msg.uid = connectCourse.courseInfo.courseBaseInfo.teacherId
        msg.cw_flags = 0
        // A new page takes the id after the view's current maximum and the top z-order.
        // sendCourseMeta then raises the shared max id through sendMaxId.
        msg.cw_id = courseWareView.maxCourseCwId + 1
        msg.cw_zorder = courseWareView.getMaxZorder() + 1
        sendCourseMeta(msg)
    }
}

/** 老师添加主白板/主画面（例如课件白板） */
fun CourseSession.teacherAddMainBoard(): CwPageMetaMsg? {
    if (!checkPermits()) {
        return null
    }
    val msg = CwPageMetaMsg()
    msg.cw_name = "白板"
    msg.cw_type = 1
    // The whiteboard always uses cw_id 1, so every call writes the same key, 0x1000001.
    msg.cw_id = 1
    msg.uid = connectCourse.courseInfo.courseBaseInfo.teacherId
    msg.cw_flags = 1
    msg.cw_zorder = courseWareView.getMaxZorder() + 1
    sendCourseMeta(msg)
    return msg
}

/** 老师添加主课件（用于讲解的主文件） */
fun CourseSession.teacherAddMainCw(cloudDiverFile: CloudDiverFile): CwPageMetaMsg? {
    if (!checkPermits()) {
        return null
    }

    val msg = CwPageMetaMsg()
    msg.fromCloudFile(cloudDiverFile)
    // The main courseware always takes cw_id 2, the id teacherAddCoursePage skips when searching
    // for duplicates.
    msg.cw_id = 2
    msg.uid = connectCourse.courseInfo.courseBaseInfo.teacherId
    msg.cw_flags = 2
    msg.cw_zorder = courseWareView.getMaxZorder() + 1
    sendCourseMeta(msg)
    return msg
}

/** 删除课件答题板 */
fun CourseSession.teacherDeleteAnswerBoard(cwId: Int) {
    if (!checkPermits()) {
        return
    }
    // Child object ids are read before any delete. Each child is then deleted under the 0x8000000
    // prefix, so object 12 becomes key 0x800000C.
    var list = courseWareView.getObjectIds(cwId)
    val key: Int = 0x8000000 or cwId
    var result: Int = sdk.deleteDrawObjData(key)
    // Each child is removed from the view whatever the SDK returns, while the board key is removed
    // locally only when its own delete returned 0.
    for(objId in list) {
        val key = 0x8000000 or objId
        sdk.deleteDrawObjData(key)
        courseWareView.onKvCourseData(2, key, null)
    }

    if (result == 0) {
        courseWareView.onKvCourseData(2, key, null)
    }
}

/** 删除课件页面（主课件/PDF页面） */
fun CourseSession.teacherDeleteCoursePage(cwId: Int) {
    if (!checkPermits()) {
        return
    }
    // Deletes the state record keyed by the bare id first, then the meta record. Only the meta
    // delete's result decides whether the view is told to remove the page.
    sdk.deleteDrawObjData(cwId)
    val list = courseWareView.getObjectIds(cwId)
    var key = 0x1000000 or cwId
    var result: Int = sdk.deleteDrawObjData(key)
    for(objId in list) {
        val key = 0x64000000 or objId
        sdk.deleteDrawObjData(key)
    }

    if (result == 0) {
        courseWareView.onKvCourseData(2, key, null)
    }
}

/** 课件页面跳转 */
fun CourseSession.teacherSetCoursePage(cwId: Int, page: Int) {
    if (!checkPermits()) {
        return
    }
    val pageView = courseWareView.getPageView(cwId)

    if (pageView != null) {
        // Starts from the page's current state so only the page fields change. Which field holds
        // the page depends on cw_cmd_type.
        val viewMsg: CwPageStateMsg = pageView.buildPageState()
        when (viewMsg.cw_cmd_type) {
            2 -> {
                // Main-board positions step by 10800 standard units per page, so page 2 gives pos
                // 21600.
                viewMsg.detailMainBoard.pos = page * 10800
            }
            3 -> {
                viewMsg.detailH5.curr_page = page
            }
            4 -> {
                viewMsg.detailPdfWord.page = page
                // The in-page offset restarts at 0 for the new page.
                viewMsg.detailPdfWord.offset = 0
            }
            6 -> {
                viewMsg.detailH5.curr_page = page
            }
        }
        // Passes false, so the view is not updated locally here.
        sendCoursePageStatus(viewMsg, false)
    }
}

/** 老师切换当前显示的课件 */
fun CourseSession.teacherSwitchCoursePage(cwId: Int) {
    if (!checkPermits()) {
        return
    }
    // Switching is ignored until the courseware is ready.
    if (!CourseSession.isCourseWareReady()) {
        return
    }
    val pageView = courseWareView.getPageView(cwId)

    if (pageView != null) {
        val viewMsg = pageView.buildPageState()
        // Setting cw_zorder above every current page brings this courseware to the front.
        viewMsg.cw_zorder = courseWareView.getMaxZorder() + 1
        sendCoursePageStatus(viewMsg, true)
    }
}

/** 课程同步开关（同步/不同步） */
fun CourseSession.teacherSwitchCourseSync(cwId: Int, sync: Boolean) {
    if (!checkPermits()) {
        return
    }
    val pageView = courseWareView.getPageView(cwId)
    if (pageView != null) {
        val viewMsg = pageView.buildPageState()
        // The mapping is inverted: sync true stores cw_sync_type 0 and sync false stores 1. The
        // reported event id follows the same choice.
        viewMsg.cw_sync_type = if (!sync) 1 else 0
        val type = if (sync) 10053 else 10054
        EventTool.obtain().reportEventDetailed(
            type,
            AppConfig.getConfig(UserInfoProvider::class.java).userInfo.uid,
            connectCourse.courseInfo.courseBaseInfo.roomId,
            connectCourse.courseInfo.courseBaseInfo.courseId,
            null,
            null
        )
        sendCoursePageStatus(viewMsg, true)
    }
}

fun CourseSession.closeVideoPlayer(data: CwPageStateMsg.DetailBoard, cwId: Int) {
}
