/*
 * Draws a selection rectangle for one WhiteboardCanvas element on a view that spans the whole
 * board. setSelectDetail records the target and builds an outer rect and a dashed rect from its
 * bounds. It stores the outer rect's top-left in view coordinates as imgX/imgY and requests a
 * redraw. onDraw then paints the dashed rect at that offset. While the view is attached, an erase
 * listener clears the target's strokes and hides the frame, and bindElement hides the frame when
 * an element with the target's stroke id is bound.
 */
package com.jalnelia.aclass.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.base.common.DensityUtils
import com.base.whiteboard.PxxUiDataProvider
import com.luck.picture.lib.R
import com.jalnelia.aclass.CourseSession
import com.valnevik.view.media.getCourseWarePageMeta
import com.jalnelia.aclass.view.whiteboard.WhiteboardCanvas

/**
 * Frame drawn around the selected whiteboard element.
 */
class SelectionFrameView(board: BoardContainer) :
    SelectionOverlayView.SelectedUiView(board) {
    var target: WhiteboardCanvas? = null
    var targetRect: Rect? = null
    var dashRect = Rect()
    var iconWidth = DensityUtils.dpToPxFloat(18f)
    var iconPadding = DensityUtils.dpToPxFloat(4f)
    var ivTransform = ImageView(mBoard.context)
    var pointWidth = DensityUtils.dpToPxFloat(10f)
    var dashWidth = 6F
    var rectPaint = Paint()
    var imgX = 0
    var imgY = 0

    init {
        ivTransform.layoutParams = createIconParams()
        ivTransform.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
        addView(ivTransform)
        ivTransform.setImageResource(R.drawable.course_delete_img)
        visibility = GONE
    }

    private val eraseListener = object : PxxUiDataProvider.NoOpUiDataListener() {
            override fun onErase() {
                // Acts only when a courseware page meta exists for this view and a target has been
                // set; target itself is kept.
                if (getCourseWarePageMeta(this@SelectionFrameView) != null) {
                    target?.let {
                        it.clearStrokes()
                        visibility = GONE
                    }
                }
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered here and removed in onDetachedFromWindow, so the listener is only held while
        // the view is attached.
        CourseSession.getDataProvider().addListener(eraseListener)
    }

    override fun onDetachedFromWindow() {
        CourseSession.getDataProvider().removeListener(eraseListener)
        super.onDetachedFromWindow()
    }

    private fun createIconParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            width = iconWidth+ iconPadding
            height = iconWidth + iconPadding
        }
    }

    override fun bindElement(e: WhiteboardCanvas) {
        if (target?.getStrokeId() == e.getStrokeId()) {
            targetRect = null
            visibility = GONE
        }
    }

    override fun drawElement(e: WhiteboardCanvas, objDstRect: Rect) {
        TODO("Not yet implemented")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        dashRect?.let {
            // The outer rect's left, imgX, lies pointWidth / 2 + 2 * dashWidth outside the bounds,
            // and dashRect lies dashWidth outside them. Offsetting by pointWidth / 2 + dashWidth
            // from imgX therefore lands the drawn rect on dashRect, apart from integer truncation.
            val left = pointWidth / 2 + dashWidth.toInt()
            val rect = Rect(left, left, left + it.width(), left + it.height())
            rect.offset(imgX, imgY)
            canvas?.drawRect(rect, rectPaint)
        }
    }

    override fun setSelectDetail(e: WhiteboardCanvas) {
        target = e
        val rect = e.getBounds()
        val dashRect = Rect(rect)
        ObjectRectUtil.inflateForStroke(rect,(pointWidth / 2 + dashWidth * 2))
        ObjectRectUtil.inflateForStroke(dashRect,dashWidth)

        targetRect = rect
        this.dashRect = dashRect
        this.visibility = VISIBLE
        this.x = 0F
        this.imgX = rect.left
        this.y = 0F
        // imgY is moved into view coordinates by subtracting the board's scroll, while the view
        // itself stays at 0,0 and spans the full board size.
        this.imgY = rect.top - (mBoard as View).scrollY
        layoutParams.width = mBoard.boardWidth
        layoutParams.height = mBoard.boardHeight
        rectPaint = SelectionOverlayView.createSelectionPaint(context)
        // The delete icon is placed at the outer rect's top-right corner but left GONE.
        ivTransform.x = imgX + rect.width().toFloat()
        ivTransform.y = imgY.toFloat()
        ivTransform.visibility = GONE
        // ViewGroup subclasses skip onDraw unless willNotDraw is cleared.
        setWillNotDraw(false)
        postInvalidate()
    }
}
