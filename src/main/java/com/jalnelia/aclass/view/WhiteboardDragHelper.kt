/*
 * Turns board touch events into selecting and dragging whiteboard items. On ACTION_DOWN, items on
 * the current page and its two neighbours are hit-tested with an edit-permission check, and the
 * topmost one by ZOrderComparator is marked selected through the overlay. ACTION_MOVE looks that
 * item up again by id and moves it by the finger's delta. ACTION_UP records the selection and
 * posts the item's shape data to a serial thread. The constructor adds the overlay and registers a
 * forever observer, so onDetach must be called when the board goes away.
 */
package com.jalnelia.aclass.view

import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.base.common.DensityUtils
import com.base.whiteboard.WhiteboardItem
import com.common.entity.protomsg.CwPageStateMsg
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.proxy.ServiceLocator
import com.velnovio.utils.ThreadUtils
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.view.whiteboard.DraggableDetailBoard
import com.jalnelia.aclass.view.whiteboard.PenStrokeBoard
import com.jalnelia.aclass.view.whiteboard.WhiteboardCanvas
import com.drariza.rtc.pellemex.RecorderLog

/**
 * Finds, selects and drags the whiteboard elements under the touch point.
 */
class WhiteboardDragHelper(private val whiteBoardView: BoardContainer) {

    private val tag = "DragHelper"
    /**
     * Rebuilt by collectNearbyDetails before every hit test and filled with new wrapper objects
     * each time.
     */
    private val detailList = ArrayList<WhiteboardItem>()

    /**
     * Pointer id of the first finger at ACTION_DOWN; moves whose first pointer differs are
     * ignored.
     */
    private var pv: Int = -1
    private var dragging: Boolean = false

    /**
     * prevObjId is the item selected by the last completed tap and pressedObjId the one under the
     * current gesture; both use INVALID_ID for none.
     */
    private var prevObjId: Long = ObjectRectUtil.INVALID_ID
    private var pressedObjId: Long = ObjectRectUtil.INVALID_ID

    private val tmpRect = RectF()

    private val objIdMap: Map<Int, CwPageStateMsg.DetailBoard> = whiteBoardView.objIdMap
    private val pageObjMap: Map<Int, Map<Int, CwPageStateMsg.DetailBoard>> = whiteBoardView.pageObjMap
    private var lastClickTime: Long = 0L

    private var lastX = 0
    private var lastY = 0

    private val currentUserId: Int
    private var selectionView: SelectionOverlayView? = null

    lateinit var penUpdateObserver: Observer<Int>

    init {
        // The !! throws if no UserInfoProvider is registered, so this helper can only be built
        // after that service exists.
        val userInfoProvider = ServiceLocator.getService(UserInfoProvider::class.java)!!
        this.currentUserId = userInfoProvider.getUserInfo().uid
        selectionView = SelectionOverlayView(whiteBoardView)
        (whiteBoardView as ViewGroup).addView(selectionView)
        // Resets the overlay for a null value, any value other than 1, or while drawing on the
        // board or eraser mode is active.
        penUpdateObserver = Observer {
            if (it == null || it != 1 || CourseSession.canDrawOnBoard() || CourseSession.isEraserMode()
            ) {
                selectionView?.reset()
            }
        }
        CourseSession.getInstance()?.getPenUpdateLiveData()?.observeForever(penUpdateObserver)
    }

    /**
     * Needed because observeForever keeps penUpdateObserver, and with it this helper, registered
     * until it is removed here.
     */
    fun onDetach() {
        selectionView?.unregisterObserver()
        CourseSession.getInstance()?.getPenUpdateLiveData()?.removeObserver(penUpdateObserver)
    }


    private fun syncSelectDetail(detailBoard: WhiteboardItem) {
        selectionView?.setSelectDetail(detailBoard as WhiteboardCanvas)
    }

    @Suppress("UNCHECKED_CAST")
    fun findDetail(objId: Long): WhiteboardItem? {
        if (objId == ObjectRectUtil.NO_OBJ_ID) return null

        if (objId <= Int.MAX_VALUE) {
            objIdMap[objId.toInt()]?.let {
                return DraggableDetailBoard(it, whiteBoardView)
            }
        }
        whiteBoardView.pageGraphMap[objId]?.let {
            return PenStrokeBoard(it.penRect, it.penEvents, whiteBoardView)
        }
        return null
    }

    /**
     * Scans pages curPage + 1 down to curPage - 1 (5, 4, 3 for page 4), adding detail boards and
     * then pen strokes for each page. The list is therefore ordered from the highest page down,
     * and pageGraphMap is walked once per page.
     */
    fun collectNearbyDetails() {
        detailList.clear()
        val lastPage = currentPage() + 1
        val startPage = currentPage() - 1
        var i = lastPage
        while (i >= startPage) {
            pageObjMap[i]?.values?.forEach {
                detailList.add(DraggableDetailBoard(it, whiteBoardView))
            }

            whiteBoardView.pageGraphMap.values.forEach {
                if (it.penRect.page == i) {
                    detailList.add(PenStrokeBoard(it.penRect, it.penEvents, whiteBoardView))
                }
            }
            i--
        }
    }

    /**
     * Returns the stroke id of the topmost editable item whose bounds contain the point, or
     * INVALID_ID when nothing is hit.
     */
    fun findNearestObjId(x: Int, y: Int): Long {
        var hitObjId = ObjectRectUtil.INVALID_ID
        collectNearbyDetails()
        val sortHits = arrayListOf<WhiteboardItem>()
        if (detailList?.isNotEmpty() == true) {
            for (e in detailList!!) {
                val objId = hitTestDetail(e, x, y)
                if (objId != ObjectRectUtil.NO_OBJ_ID) {
                    sortHits.add(e)
                }
            }
        }
        // sortWith is stable, so items the comparator ties keep their collection order, which puts
        // the higher page first.
        sortHits.sortWith(ZOrderComparator())
        if (sortHits.size > 0) {
            hitObjId = sortHits[0].getStrokeId()
            RecorderLog.logDebug(
                "WhiteBoardView",
                "getNearByTouchedObjId obj id is $hitObjId  object type :  ${sortHits[0].getPageIndex()}"
            )
        }
        return hitObjId
    }

    fun getSelectionView(): SelectionOverlayView? {
        return selectionView
    }

    /**
     * Leaves out items whose bounds miss the rect or that this user may not edit; the contains
     * check keeps an item equal to one already added from being added twice.
     */
    fun findDetailsInRect(rect: Rect): List<WhiteboardItem> {
        val curHitRects = ArrayList<WhiteboardItem>(0)
        collectNearbyDetails()
        if (detailList?.isNotEmpty() == true) {
            for (e in detailList!!) {
                val objId = intersectRect(e, rect)
                if (objId == ObjectRectUtil.NO_OBJ_ID ||
                    !CourseSession.canEditBoard(e.getCreatorId(), whiteBoardView)
                ) {
                    curHitRects.remove(e)
                } else if (!curHitRects.contains(e)) {
                    curHitRects.add(e)
                }
            }
        }
        return curHitRects
    }

    /**
     * A geometric hit still returns NO_OBJ_ID when CourseSession.canEditBoard refuses the item's
     * creator.
     */
    fun hitTestDetail(detail: WhiteboardItem?, touchX: Int, touchY: Int): Long {
        if (detail == null) return ObjectRectUtil.NO_OBJ_ID
        val objId = hitTestRect(detail, touchX, touchY)
        if (objId != ObjectRectUtil.NO_OBJ_ID) {
            if (!CourseSession.canEditBoard(detail.getCreatorId(), whiteBoardView)) {
                return ObjectRectUtil.NO_OBJ_ID
            }
        }
        return objId
    }

    fun isDragging() = dragging

    /**
     * Items with page index 2 or 3 and color 1 get their bounds grown by 10 dp, and to at least 30
     * pixels per axis, before the test. Rect.contains includes the left and top edges but not the
     * right and bottom.
     */
    fun hitTestRect(item: WhiteboardItem?, touchX: Int, touchY: Int): Long {
        item ?: return ObjectRectUtil.NO_OBJ_ID
        val rect = item.getBounds()
        if (item.getPageIndex() == 2 || item.getPageIndex() == 3) {
            if (item.getColor() == 1) {
                ObjectRectUtil.inflateForStroke(
                    rect,
                    DensityUtils.dpToPxFloat(10f).toFloat()
                )
            }
        }
        if (rect.contains(touchX, touchY)) {
            return item.getStrokeId()
        }
        return ObjectRectUtil.NO_OBJ_ID
    }

    fun intersectRect(item: WhiteboardItem?, rect: Rect): Long {
        item ?: return ObjectRectUtil.NO_OBJ_ID
        val rect1 = item.getBounds()
        // Rect.intersects needs a strict overlap, so rectangles that only share an edge do not
        // count.
        if (rect1.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
            return item.getStrokeId()
        }
        return ObjectRectUtil.NO_OBJ_ID
    }

    fun moveDetail(detail: WhiteboardItem, dx: Int, dy: Int) {
        detail.moveBy(dx, dy)
    }

    /**
     * Does nothing while the given message's object is being dragged. Otherwise it unselects the
     * pressed item and resets both ids, so the next gesture starts without a previous selection.
     */
    fun clearSelection(detailBoard: CwPageStateMsg.DetailBoard?) {
        detailBoard?.let {
            if (it.isDrag) return
        }
        if (pressedObjId != ObjectRectUtil.INVALID_ID) {
            findDetail(pressedObjId)?.let {
                setDetailSelected(false, it)
            }
        }
        if (prevObjId != ObjectRectUtil.INVALID_ID) {
            if (prevObjId != pressedObjId) {
                findDetail(pressedObjId)?.let {
                    setDetailSelected(false, it)
                }
            }
        }
        pressedObjId = ObjectRectUtil.INVALID_ID
        prevObjId = ObjectRectUtil.INVALID_ID
    }

    fun postDoubleClick(detail: WhiteboardItem?) {
        detail ?: return
        ThreadUtils.postToSerialThread(ObjectRunnable(detail))
    }

    fun setDragging(drag: Boolean) {
        dragging = drag
    }

    /**
     * Casts to WhiteboardCanvas, so an item that is not one throws ClassCastException here.
     */
    fun setDetailSelected(isPress: Boolean, e: WhiteboardItem) {
        if (isPress) {
            e.setDragging(true)
            selectionView?.setSelectDetail(e as WhiteboardCanvas)
        } else {
            e.setDragging(false)
            selectionView?.hideElement(e as WhiteboardCanvas)
        }
    }

    fun onTouchEvent(event: MotionEvent) {
        val x = event.x.toInt()
        // Adds the board's vertical scroll so y is measured in the scrolled board content rather
        // than on screen.
        val y = event.y.toInt() + currentScrollY()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pv = event.getPointerId(0)
                lastX = x
                lastY = y
                handleTouchDown(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressedObjId != ObjectRectUtil.INVALID_ID) {
                    if (lastX == x && lastY == y) return
                    // Only the first finger is processed
                    val pointerId = event.getPointerId(0)
                    if (pv != pointerId) return
                    // Looked up again by id on each move because findDetail returns a fresh
                    // wrapper; stroke id 0 is not moved.
                    val detail = findDetail(pressedObjId)
                    if (detail == null || detail.getStrokeId() == 0L) return
                    val newX = x
                    val newY = y
                    // Deltas are taken from the previous event, e.g. last (100, 200) and now (104,
                    // 195) give dx 4 and dy -5. The last position is updated before moving, so
                    // deltas are not counted twice.
                    val dx = newX - lastX
                    val dy = newY - lastY
                    lastX = newX
                    lastY = newY

                    if (detail.getPageIndex() == 111) {
                        moveDetail(detail, dx, dy)
                        syncSelectDetail(detail)
                    } else {
                        // For non-111 types, the WhiteboardItem returned by moveBy is the one synced
                        // to the overlay, not the instance that was looked up.
                        val detailBoard = detail.moveBy(dx, dy)
                        syncSelectDetail(detailBoard)
                    }
                }

            }
            MotionEvent.ACTION_UP -> {

                // The first up on a newly pressed item only records it as prevObjId and redraws. A
                // later up on the same item within 200 ms of the previous such up is logged as a
                // double click, e.g. ups at 1000 and 1150 ms.
                if (pressedObjId != prevObjId) {
                    prevObjId = pressedObjId
                    invalidateBoard()
                } else if (pressedObjId != ObjectRectUtil.INVALID_ID) {
                    //judge calculate double click
                    val curTime = System.currentTimeMillis()
                    if (curTime <= lastClickTime + 200) {
                        RecorderLog.logDebug("WhiteBoardView", "double click obj id is $pressedObjId")
                    }
                    lastClickTime = curTime
                }

                // Runs on every up that has a pressed item, not only on double clicks.
                if (pressedObjId != ObjectRectUtil.INVALID_ID) {
                    val detail = findDetail(pressedObjId)
                    postDoubleClick(detail)
                }
            }
        }
    }

    /**
     * The previous item is unselected before the new one is selected, so the overlay ends on the
     * new item. The board is redrawn only when switching from one real item to another.
     */
    private fun handleTouchDown(touchX: Int, touchY: Int) {
        pressedObjId = findNearestObjId(touchX, touchY)
        val detail = findDetail(pressedObjId)
        if (pressedObjId != ObjectRectUtil.INVALID_ID) {
            hitTestDetail(detail, touchX, touchY)
            if (ObjectRectUtil.NO_OBJ_ID == pressedObjId) {
            }
        }
        if (prevObjId != pressedObjId) {
            findDetail(prevObjId)?.let {
                setDetailSelected(false, it)
            }
        }

        if (pressedObjId != ObjectRectUtil.INVALID_ID) {
            findDetail(pressedObjId)?.let {
                setDetailSelected(true, it)
            }
        }
        if (pressedObjId != ObjectRectUtil.INVALID_ID) {
            if (prevObjId != ObjectRectUtil.INVALID_ID) {
                if (pressedObjId != prevObjId) {
                    invalidateBoard()
                }
            }
        }
    }

    private fun currentPage(): Int = whiteBoardView.curPage

    private fun currentScrollY(): Int = (whiteBoardView as View).scrollY

    private fun invalidateBoard() {
        (whiteBoardView as View).invalidate()
    }

    /**
     * Orders items with page index 111 before all others and the rest by descending getZ, e.g. z 7
     * before z 3; two 111 items tie.
     */
    private class ZOrderComparator : Comparator<WhiteboardItem> {
        override fun compare(lhs: WhiteboardItem, rhs: WhiteboardItem): Int {
            if (lhs.getPageIndex() == 111 && rhs.getPageIndex() == 111) {
                return 0
            }
            if (lhs.getPageIndex() == 111) {
                return -1
            }
            if (rhs.getPageIndex() == 111) {
                return 1
            }
            if (lhs.getZ() > rhs.getZ()) return -1
            return if (lhs.getZ() < rhs.getZ()) 1 else 0
        }
    }

    /**
     * Calls sendShapeData on the serial thread for the wrapper captured at ACTION_UP.
     */
    private class ObjectRunnable(private val detail: WhiteboardItem) : Runnable {
        override fun run() {
            if (detail.getPageIndex() == 111) {
                detail.sendShapeData()
            } else {
                detail.sendShapeData()
            }
        }
    }
}
