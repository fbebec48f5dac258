/*
 * Wraps a StrokeGroup and its WritingPenEvents as a draggable whiteboard item. getBounds turns the
 * group's standard bounds into local pixels on its page. moveBy shifts every event and the bounds
 * in place, page-wraps each event and hands them to WhiteBoardView. sendShapeData re-issues the
 * whole stroke for the current user under a fresh key.
 */
package com.jalnelia.aclass.view.whiteboard

import android.graphics.Rect
import com.base.whiteboard.WhiteboardItem
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.proxy.AppConfig
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.pen.CoordConverter
import com.jalnelia.aclass.pen.ErasePenEvent
import com.jalnelia.aclass.pen.StrokeGroup
import com.jalnelia.aclass.pen.WhiteBoardView
import com.jalnelia.aclass.pen.WritingPenEvent
import com.jalnelia.aclass.view.BoardContainer
import com.jalnelia.aclass.view.ObjectRectUtil
import kotlin.math.max
import kotlin.math.min

class PenStrokeBoard(
        private val touchRect: StrokeGroup,
        private var penEvents: List<WritingPenEvent>,
        private val boardView: BoardContainer,
) : WhiteboardItem, WhiteboardCanvas {
    private var dragging: Boolean = false
    /**
     * Both rects are reused, so getBounds returns the same instance on every call and each call
     * overwrites the last result.
     */
    private var resultRect = Rect()
    private var boardRect = Rect()
    private val userId: Int = AppConfig.getConfig(UserInfoProvider::class.java).getUserInfo().uid

    override fun getStrokeId(): Long {
        return touchRect.key
    }

    override fun getPageIndex(): Int {
        return 111
    }

    override fun getBounds(): Rect {
        val l = CoordConverter.stdToLocalX(boardView.boardWidth, touchRect.bounds.left)
        // Adding page * virtualHeight places the stroke on its page within the scrolled board; the
        // bottom edge gets the same shift.
        var t = CoordConverter.stdToLocalY(boardView.boardHeight, touchRect.bounds.top.toLong()) + touchRect.page * boardView.virtualHeight
        val r = CoordConverter.stdToLocalX(boardView.boardWidth, touchRect.bounds.right)
        var b = CoordConverter.stdToLocalY(boardView.boardHeight, touchRect.bounds.bottom.toLong()) + touchRect.page * boardView.virtualHeight
        boardRect.set(l, t, r, b)
        ObjectRectUtil.inflateForStroke(boardRect, 0f)

        // Normalised so that left is never past right and top never past bottom, whatever order
        // the converted edges came in.
        resultRect.set(min(boardRect.left, boardRect.right), min(boardRect.top, boardRect.bottom),
                max(boardRect.left, boardRect.right), max(boardRect.top, boardRect.bottom))
        return resultRect;
    }

    override fun setDragging(isDrag: Boolean) {
        this.dragging = isDrag
    }

    override fun clearStrokes() {
        setDragging(false)
    }

    override fun getZ(): Int {
        return 0
    }

    override fun getColor(): Int {
        return 0
    }

    override fun sendShapeData() {
        // erase the old stroke and redraw it under a new id owned by the current user
        val newId = ++CourseSession.sessionMode
        val penEvents = penEvents

        val penEvent = ErasePenEvent()
        penEvent.uniqueId = touchRect.key
        // The erase goes out under the old key before any copy is drawn under the new one.
        boardView.setPen(penEvent)

        var offsetY = 0
        CourseSession.getInstance()?.run {
            // penEvents must not be empty here, because the first event's boardId picks the page
            // view.
            val pageView = courseWareView?.getPageView(penEvents[0].boardId)
            // offsetY stays 0 when there is no session, courseware view or page view. Otherwise,
            // each copy's y values are reduced by that page's current offset.
            pageView?.let { offsetY = pageView.currOffset }
        }
        val newPenEvents = mutableListOf<WritingPenEvent>()
        // new id in the high 32 bits, user id in the low bits
        touchRect.key = (newId.toLong() shl 32) or userId.toLong()
        penEvents.forEach {
            // Copies come from WritingPenEvent.POOL. The originals also get the new id but are
            // dropped when penEvents is replaced below.
            val penEvent = WritingPenEvent.POOL.acquire()
            it.id = newId
            penEvent.id = newId
            penEvent.x1 = it.x1
            penEvent.y1 = it.y1 - offsetY
            penEvent.x2 = it.x2
            penEvent.y2 = it.y2 - offsetY
            penEvent.flags = it.flags
            penEvent.page = it.page
            penEvent.eventType = it.eventType
            penEvent.boardId = it.boardId
            penEvent.srcId = userId
            penEvent.penType = it.penType
            penEvent.colorIndex = it.colorIndex
            penEvent.erasing = it.erasing
            newPenEvents.add(penEvent)
            boardView.setPen(penEvent)
        }
        this.penEvents = newPenEvents
    }

    override fun getCreatorId(): Int {
        return touchRect.srcId
    }

    override fun syncBoard() {
        val penEvent = ErasePenEvent()
        penEvent.uniqueId = touchRect.key
        // Only an erase for the current key is sent, on behalf of the group's srcId; no strokes
        // are resent.
        CourseSession.getInstance()?.courseWareView?.onLocalGraphData(touchRect.srcId, penEvent)
    }

    // moves the event to the neighbouring page when it leaves the page height
    fun wrapPenEvent(penEvent: WritingPenEvent) {
        // Only y1 decides the wrap, and at most one page is stepped per call. On board type 1, y1
        // 11000 becomes 200 on the next page, and y2 shifts by the same 10800.
        when (boardView.boardType) {
            2 -> {
                val maxY = CoordConverter.localToStdY(boardView.boardHeight, boardView.virtualHeight)
                if (penEvent.y1 < 0) {
                    penEvent.page--;
                    penEvent.y1 += maxY
                    penEvent.y2 += maxY
                } else if (penEvent.y1 > maxY) {
                    penEvent.page++;
                    penEvent.y1 -= maxY
                    penEvent.y2 -= maxY
                }
            }
            1 -> {
                if (penEvent.y1 < 0) {
                    penEvent.page--;
                    penEvent.y1 += 10800
                    penEvent.y2 += 10800
                } else if (penEvent.y1 > 10800) {
                    penEvent.page++;
                    penEvent.y1 -= 10800
                    penEvent.y2 -= 10800
                }
            }
        }
    }

    override fun isDragging(): Boolean {
        return dragging;
    }


    /**
     * Unlike DraggableDetailBoard, this shifts the existing events and bounds in place and returns
     * this same item.
     */
    override fun moveBy(dx: Int, dy: Int): WhiteboardItem {
        val dsx = CoordConverter.localToStdX(boardView.boardWidth, dx)
        val dsy = CoordConverter.localToStdY(boardView.boardHeight, dy)
        val list = mutableListOf<WritingPenEvent>()
        penEvents.forEach {
            it.x1 += dsx
            it.x2 += dsx
            it.y1 += dsy
            it.y2 += dsy
            list.add(it)
            wrapPenEvent(it)
        }
        // The bounds move by the same standard offset, but touchRect.page is left as it was.
        touchRect.bounds.offset(dsx, dsy)
        (boardView as WhiteBoardView).attachEvents(list)
        (boardView as WhiteBoardView).postInvalidate()
        return this
    }

    override fun setScale(scale: Float) {
    }

}
