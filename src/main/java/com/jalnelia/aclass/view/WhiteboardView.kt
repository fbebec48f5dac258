/*
 * Layers a marquee-selection and drag gesture over the BoardContainer children it registers, and
 * draws the marquee and the bounds of selected items on top of them. Touches are intercepted only
 * in pen mode with board tool type 1. They are converted to content coordinates by adding the
 * first board's scrollY, then passed through a TouchGestureFilter to handleSelectionTouch, or to
 * the first board for multi-touch. selectedItems is the shared state: the marquee rebuilds it,
 * drags replace it with moved items, and the data-provider listener clears it on erase or deletes
 * its items on Delete. init and onAttachedToWindow register listeners and observers that only
 * release removes.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.base.whiteboard.PxxUiDataProvider
import com.base.whiteboard.WhiteboardApplianceType
import com.base.whiteboard.WhiteboardItem
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.pen.WhiteBoardView
import com.jalnelia.aclass.utils.TouchGestureFilter
import com.jalnelia.aclass.view_model.CourseViewModel2
import com.luck.picture.lib.R

class WhiteboardView(context: Context) : FrameLayout(context) {
    private var activePointerId = 0

    /**
     * Previous touch point in content coordinates (view y plus board scrollY); MOVE deltas are
     * measured from it.
     */
    private var lastTouchX = 0
    private var lastTouchY = 0
    /**
     * True while a press that began on an already-selected item moves the selection instead of
     * drawing a marquee.
     */
    private var dragging = false


    /**
     * Anchor corner of the marquee, set on DOWN and zeroed on UP.
     */
    private var downX = 0
    private var downY = 0
    /**
     * Set when a marquee starts and kept after UP while items remain selected, so the next DOWN on
     * one of them can start a drag; while true, intercept claims every non-DOWN event.
     */
    private var selecting = false

    private val boardViews: MutableList<BoardContainer> = mutableListOf()
    /**
     * A var because moveSelected swaps in the list of items returned by moveBy.
     */
    private var selectedItems = mutableListOf<WhiteboardItem>()


    // 添加两个Paint变量
    private lateinit var selectRectPaintStock: Paint
    private lateinit var selectRectPaintFill: Paint


    /**
     * Marquee in content coordinates; an empty rect (width 0) means no marquee is drawn.
     */
    private val selectionRect = Rect()
    private val rectPaint = SelectionOverlayView.createSelectionPaint(context)

    /**
     * Copied into rectPaint's stroke width only once, in init.
     */
    var dashWidth = 2f

    private val gestureHelper = TouchGestureFilter()

    private lateinit var dataListener: PxxUiDataProvider.NoOpUiDataListener


    /**
     * Redraws only when the observed count becomes 0; it is attached to both the session's
     * countLiveData and the view model's courseCount.
     */
    var observer = Observer<Int> { mode ->
        if (mode == 0) {
            postInvalidate()
        }
    }


    init {
        setWillNotDraw(false)
        rectPaint.strokeWidth = dashWidth


        selectRectPaintStock = Paint()
        selectRectPaintFill = Paint()
        selectRectPaintStock.style = Paint.Style.STROKE
        selectRectPaintFill.style = Paint.Style.FILL
        selectRectPaintFill.color = context.resources.getColor(R.color.multi_select__rect_color)
        selectRectPaintFill.alpha = 80
        selectRectPaintStock.color = context.resources.getColor(R.color.color_03b5ad)

        dataListener = object : PxxUiDataProvider.NoOpUiDataListener(){
            // Drops the selection and clears each item's dragging flag; Delete also ends here.
            override fun onErase() {
                selectedItems.forEach {
                    it.setDragging(false)
                }
                selectedItems.clear()
                this@WhiteboardView.postInvalidate()
            }

            // The toolbar's Delete removes the selected strokes and objects (the marquee's, or the one pressed) from the
            // board and the room.
            override fun onPenSelector(view: View?, type: WhiteboardApplianceType) {
                // Every selected item is offered to each board, but only boards that are
                // WhiteBoardView delete it; every board's selection view is reset either way.
                if (type != WhiteboardApplianceType.Delete || !isShown) return
                boardViews.forEach { board ->
                    val pressed = board.dragHelper.getSelectionView()?.selectedElement as? WhiteboardItem
                    (selectedItems + listOfNotNull(pressed)).forEach { (board as? WhiteBoardView)?.deleteItem(it) }
                    board.dragHelper.getSelectionView()?.reset()
                }
                onErase()
            }
        }
        CourseSession.getDataProvider().addListener(dataListener)
        CourseSession.getInstance()?.countLiveData?.observeForever(observer)
    }

    /**
     * Removes both observers and the listener registered in init and onAttachedToWindow;
     * observeForever keeps them attached until removed.
     */
    fun release(){
        ViewModelProvider(context as ViewModelStoreOwner).get(CourseViewModel2::class.java).courseCount.removeObserver(observer)
        CourseSession.getInstance()?.countLiveData?.removeObserver(observer)
        CourseSession.getDataProvider().removeListener(dataListener)
        selectedItems.clear()
    }


    /**
     * Registers BoardContainer children once; addBoardView itself doesn't check for duplicates.
     */
    override fun addView(child: View, params: ViewGroup.LayoutParams?) {
        super.addView(child, params)
        if (child is BoardContainer) {
            if (!boardViews.contains(child)) {
                addBoardView(child)
            }
        }
    }

    fun addBoardView(boardView: BoardContainer) {
        boardViews.add(boardView)
    }


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawSelection(canvas)
    }

    fun matchesId(id: Long, item: WhiteboardItem) =  id == item.getStrokeId()


    fun drawSelection(canvas: Canvas?) {
        canvas?.save()
        // Selection coordinates include the board's scroll, so the canvas is shifted up by scrollY
        // to draw them in view space.
        canvas?.translate(0f, -getBoardScrollY().toFloat())


        if (selectionRect.width() > 0) {
            canvas?.drawRect(selectionRect, selectRectPaintFill)
            canvas?.drawRect(selectionRect, selectRectPaintStock)
        }
        selectedItems.forEach { item ->
            canvas?.drawRect(item.getBounds(), rectPaint)
        }

        canvas?.restore()
    }

    /**
     * Rebuilt from scratch on each MOVE, so items that leave the marquee drop out; results from
     * all boards are concatenated in board order.
     */
    private fun updateSelection(rect: Rect) {
        selectedItems.clear()
        boardViews.forEach { boardView ->
            val it = boardView.dragHelper.findDetailsInRect(rect)
            selectedItems.addAll(it)
        }
    }


    /**
     * Requires at least one registered board; the first board's scroll is used for every
     * coordinate conversion.
     */
    fun getBoardScrollY() = (boardViews[0] as View).scrollY

    /**
     * True when (x, y), in content coordinates, lies on a board's ivTransform handle, whose hit
     * rect is shifted by scrollY to match. Requires every board to have a selection view.
     */
    private fun isPointOnSelection(x: Int, y: Int): Boolean {
        val rect = android.graphics.Rect()
        boardViews.forEach { boardView ->
            val view = boardView.dragHelper.getSelectionView()!!.shapeSelectedUIView.ivTransform
            view.getHitRect(rect)
            rect.offset(0, getBoardScrollY())
            if (rect.contains(x, y)) {
                return true
            }
        }
        return false
    }


    /**
     * Once a drag ends, each moved item is passed to the first board's dragHelper.postDoubleClick.
     */
    private fun finishMove() {
        selectedItems.forEach { item ->
            boardViews[0].dragHelper.postDoubleClick(item)
        }

    }


    private fun moveSelected(dx: Int, dy: Int) {
        var offsetDetail: WhiteboardItem
        val offsetDetails: MutableList<WhiteboardItem> = ArrayList()
        for (detail in selectedItems) {
            offsetDetail = detail.moveBy(dx, dy)
            offsetDetails.add(offsetDetail)
        }
        selectedItems = offsetDetails
    }




    /**
     * Returns 1 if a board finds an object id near (x, y) that matches a selected item's stroke
     * id, 0 if objects are found but none is selected, and -1 if no board finds any. For example,
     * board A finds unselected id 7 and board B finds selected id 9: A sets notBoard to false,
     * then B returns 1.
     */
    fun hitTestBoard(x: Int, y: Int): Int {
        var notBoard = true
        for (boardView in boardViews) {
            val dragHelper = boardView.dragHelper
            val id = dragHelper?.findNearestObjId(x, y)!!
            if (id != ObjectRectUtil.INVALID_ID) {
                notBoard = false
                //这里判断点击的是否为原先选择的元素。
               var found = false
                selectedItems.forEach {
                   if(matchesId(id, it)){
                      found = true
                       return@forEach
                   }
                }

                if (found){
                    return 1
                }
            }
        }
        return if (notBoard) -1 else 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewModelProvider(context as ViewModelStoreOwner).get(CourseViewModel2::class.java).courseCount.observeForever(observer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }


    /**
     * Intercepting a DOWN sends it and the rest of the gesture to onTouchEvent; returning super
     * lets the boards handle it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val currentTool = CourseSession.getBoardToolType()
        if (!CourseSession.isPenMode() || currentTool != 1) {
            selecting = false
            return super.onInterceptTouchEvent(ev)
        }


        val x = ev.x.toInt()
        val y = ev.y.toInt() + getBoardScrollY()
        if (ev.actionMasked != MotionEvent.ACTION_DOWN) {
            if (selecting) { // 在选择模式期间拦截所有事件
                return true
            }
            return super.onInterceptTouchEvent(ev)
        }
        // Presses on a transform handle go to the board so the handle keeps working.
        if (isPointOnSelection(x, y)) {
            return super.onInterceptTouchEvent(ev)
        }
        activePointerId = ev.getPointerId(0)

        lastTouchX = x
        lastTouchY = y

        // A drag starts only if a selection from an earlier marquee is still active.
        val hadSelected = selecting && selectedItems.size > 0
        val result = hitTestBoard(lastTouchX, lastTouchY)

        dragging = false
        if (result == 1 && hadSelected) {
            dragging = true
            return true
        } else if (result == 0) {
            // Result 0 means a press on an unselected object, so the selection is dropped and the
            // board gets the touch.
            selectedItems.clear()
            selecting = false
            return super.onInterceptTouchEvent(ev)
        } else {
            // Result -1 (an empty spot), or 1 without an active selection, clears everything and
            // starts a new marquee.
            selectedItems.clear()
            boardViews.forEach {
                it.dragHelper.getSelectionView()?.reset()
            }
            selecting = true
            return true
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!dragging && !selecting) {
            return false
        }

        // While the filter holds the event, it is consumed. Once it is released, buffered events
        // are replayed to the first board for multi-touch, or to handleSelectionTouch otherwise,
        // and the current event follows.
        if (this.gestureHelper.filterTouchEvent(e)) {
            return true
        } else {
            // The action is captured before flushing and written back, so the current event is
            // delivered with the action it arrived with.
            var cacheAction = e.action
            if (this.gestureHelper.isMultiTouch) {
                this.gestureHelper.flushBuffer { e: MotionEvent -> (this.boardViews[0] as View).onTouchEvent(e) }
                e.action = cacheAction
                (this.boardViews[0] as View).onTouchEvent(e)
                return true
            } else {
                this.gestureHelper.flushBuffer { e: MotionEvent -> handleSelectionTouch(e) }
                e.action = cacheAction
                this.handleSelectionTouch(e)
                return true
            }
        }
    }

    private fun handleSelectionTouch(event: MotionEvent): Boolean {

        val x = event.x.toInt()
        val y = event.y.toInt() + getBoardScrollY()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                lastTouchX = x
                lastTouchY = y
                downX = x
                downY = y
            }

            MotionEvent.ACTION_MOVE -> {
                if (event.getPointerId(0) != activePointerId) {
                    return false // 忽略非主指针事件
                }
                // Delta since the previous MOVE, not since DOWN, so each move shifts items only by
                // the new distance.
                val dx = x - lastTouchX
                val dy = y - lastTouchY

                if (dragging) {
                    moveSelected(dx, dy)
                } else {
                    selectionRect.apply {
                        // min/max normalise the rect for any drag direction: a DOWN at (100, 200)
                        // moved to (40, 260) gives left 40, top 200, right 100, bottom 260.
                        left = minOf(downX, x)
                        top = minOf(downY, y)
                        right = maxOf(downX, x)
                        bottom = maxOf(downY, y)
                    }
                    updateSelection(selectionRect)
                }
                lastTouchX = x
                lastTouchY = y

            }

            MotionEvent.ACTION_UP -> {
                // A marquee that caught nothing ends selecting mode; otherwise the mode stays on
                // for a follow-up drag.
                if (selectedItems.size == 0) {
                    selecting = false
                }
                if (dragging) {
                    finishMove()
                }
                dragging = false
                // An empty rect hides the marquee, while the bounds of selected items stay drawn.
                selectionRect.set(0,0,0,0)
                downX = 0
                downY = 0
            }

        }
        invalidate()
        return true
    }
}
