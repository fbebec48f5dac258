/*
 * Adapts a courseware DetailBoard from a CwPageStateMsg to the whiteboard's item, canvas and
 * region interfaces so it can be selected, dragged and rotated. Regions are kept in standard
 * coordinates scaled by the container's stdVirtualHeight. moveBy converts a local pixel offset to
 * standard units and carries vertical overflow into a page index on a copy. It then applies the
 * copy to the container and returns a new wrapper around it. Changes reach other participants
 * either as an encoded page-state message or through the course session's sendMediaStatus. Both
 * skip all work when the container has no courseware page meta.
 */
package com.jalnelia.aclass.view.whiteboard

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.base.getCourseSession
import com.base.whiteboard.WhiteboardItem
import com.common.copyDetailBoard
import com.common.entity.protomsg.CwPageStateMsg
import com.common.entity.protomsg.ProtoMsgCodec
import com.common.getStdRectF
import com.common.setStdRectF
import com.google.gson.JsonObject
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.proxy.AppConfig
import com.jalnelia.aclass.pen.CoordConverter
import com.jalnelia.aclass.view.BoardContainer
import com.jalnelia.aclass.view.ObjectRectUtil
import com.valnevik.view.media.getCourseWarePageMeta
import com.drariza.rtc.pellemex.RecorderLog
import com.drariza.rtc.pellemex.WenbaPellemexSdk

open class DraggableDetailBoard constructor(private val detailBoard: CwPageStateMsg.DetailBoard, private val boardView: BoardContainer) : WhiteboardItem, WhiteboardCanvas,
    WhiteboardRegion {
    private val tag = "DraggableDetailBoard"

    /**
     * Read once when the wrapper is built, then written into the board's creator_id just before
     * each send.
     */
    private val creatorId = AppConfig.getConfig(UserInfoProvider::class.java).getUserInfo().uid

    override fun getStrokeId(): Long {
        return detailBoard.object_id.toLong()
    }

    override fun getPageIndex(): Int {
        return detailBoard.object_type
    }

    override fun getBounds(): Rect {
        return with(ObjectRectUtil) { boardView.getObjectRect(detailBoard) }
    }

    override fun setDragging(isDrag: Boolean) {
        detailBoard.isDrag = isDrag
    }

    override fun clearStrokes() {
        setDragging(false)
    }


    override fun getZ(): Int {
        return detailBoard.z
    }

    override fun getColor(): Int {
        return when (detailBoard.object_type) {
            2 -> {
                1
            }
            3 -> if (detailBoard.type == 1 || detailBoard.type == 2) {
                0
            } else {
                1
            }
            else -> 0
        }
    }

    override fun sendShapeData() {
        val detailBoardMeta = getCourseWarePageMeta(boardView as View)
        if (detailBoardMeta != null) {
            val cwMsg = CwPageStateMsg()
            cwMsg.cw_cmd_type = 1
            cwMsg.detailBoard = detailBoard
            cwMsg.cw_id = detailBoardMeta.cw_id
            // The message holds this same detailBoard object, so the value is encoded with it.
            // getCreatorId also reports the current user from then on.
            detailBoard.creator_id = creatorId
            val json = JsonObject()
            try {
                // Encoding and sending share one try block, so any exception is printed and
                // nothing is sent, with no retry.
                ProtoMsgCodec.encodeTo(cwMsg, json)
                RecorderLog.logDebug(tag, "onUpdateShapeData: json is $json")
                val jsonString = json.toString()
                val jsonBytes = jsonString.toByteArray()
                WenbaPellemexSdk.getInstance().sendDrawObjData(detailBoard.getKey(), jsonBytes, jsonBytes.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getCreatorId(): Int {
        return detailBoard.creator_id
    }

    override fun syncBoard() {
        val detailBoardMeta = getCourseWarePageMeta(boardView as View)
        if (detailBoardMeta != null)
            getCourseSession().sendMediaStatus(detailBoard, detailBoardMeta.cw_id)
    }

    override fun getRegion(): RectF {
        return detailBoard.getStdRectF(boardView.stdVirtualHeight)
    }

    override fun isDragging(): Boolean {
        return detailBoard.isDrag
    }

    override fun setRegion(rect: RectF) {
        return detailBoard.setStdRectF(rect, boardView.stdVirtualHeight)
    }

    override fun moveBy(dx: Int, dy: Int): WhiteboardItem {
        var isWriteNeeded = false
        // Works on a copy that shadows the field, so this wrapper's board stays unchanged.
        val detailBoard = detailBoard.copyDetailBoard()
        var dsx = CoordConverter.localToStdX(boardView.boardWidth, dx)
        var dsy = CoordConverter.localToStdY(boardView.boardHeight, dy)
        // maxy is one page height in standard units; it is used to carry vertical moves across
        // pages.
        val maxy = CoordConverter.localToStdY(boardView.boardHeight, boardView.virtualHeight)
        if (dy != 0) {
            isWriteNeeded = true
            when (detailBoard.object_type) {
                3 -> {
                    // The position is flattened into one running y across pages, shifted, then
                    // split back. For example, with maxy 1000, y 900 on page 0 and dsy 250, the
                    // total 1150 becomes y 150 on page 1.
                    val z = detailBoard.point1.y + (detailBoard.point1.p * maxy) + dsy
                    val z2 = detailBoard.point2.y + (detailBoard.point2.p * maxy) + dsy

                    detailBoard.point1.y = z % maxy
                    detailBoard.point2.y = z2 % maxy
                    detailBoard.point1.p = z / maxy
                    detailBoard.point2.p = z2 / maxy
                }
                // Other object types fall through both branches unmoved, yet the unchanged copy is
                // still applied whenever an offset is non-zero.
                1, 2,5,6 -> {
                    val z = detailBoard.pos_y + (detailBoard.page * maxy) + dsy
                    detailBoard.pos_y = z % maxy
                    detailBoard.page = z / maxy
                }
            }
        }
        if (dx != 0) {
            isWriteNeeded = true
            when (detailBoard.object_type) {
                3 -> {
                    // Horizontal moves have no page wrap; x simply shifts by the converted offset.
                    detailBoard.point1.x += dsx
                    detailBoard.point2.x += dsx
                }
                1, 2,5,6 -> {
                    detailBoard.pos_x += dsx
                }
            }
        }

        if (isWriteNeeded) {
            this.boardView.applyBoard(detailBoard)
        }
        // Callers must keep the returned item, since it is the one holding the moved position.
        return DraggableDetailBoard(detailBoard, boardView)
    }

    override fun refresh() {
        val detailBoardMeta = getCourseWarePageMeta(boardView as View)
        if (detailBoardMeta != null)
            getCourseSession().sendMediaStatus(detailBoard, detailBoardMeta.cw_id)
    }

    override fun setScale(scale: Float) {
        // The scale argument is not used; each call turns the board a further 90 degrees.
        val detailBoardMeta = getCourseWarePageMeta(boardView as View)
        if (detailBoardMeta != null) {
            // rotate the board by 90 degrees around its centre
            detailBoard.angle =(detailBoard.angle / 90 + 1) %4*90
            val matrix = Matrix()
            val rectF = detailBoard.getStdRectF(boardView.stdVirtualHeight)
            matrix.setRotate(90f, rectF.centerX(), rectF.centerY())
            // mapRect stores the bounding box of the rotated rectangle, so width and height swap
            // about the same centre.
            matrix.mapRect(rectF)
            detailBoard.setStdRectF(rectF, boardView.stdVirtualHeight)
            getCourseSession().sendMediaStatus(detailBoard, detailBoardMeta.cw_id)
        }
    }

}
