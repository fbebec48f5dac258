/*
 * Selection overlay that tracks one WhiteboardCanvas element as its target. setSelectDetail copies
 * the element's bounds into frameRect and places the handle, and onDraw strokes frameRect with the
 * shared selection paint. drawElement refreshes the frame whenever the target is redrawn.
 * bindElement drops the target and hides the overlay when it is called with the target's stroke
 * id.
 */
package com.jalnelia.aclass.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.base.common.DensityUtils
import com.jalnelia.aclass.view.whiteboard.WhiteboardCanvas
import com.luck.picture.lib.R

/**
 * Frame drawn around a selected image or shape (element colour 1), with the transform handle
 * ivTransform at its top right corner; tapping the handle rotates the element (setScale).
 */
class ImageSelectedView(board: BoardContainer) : SelectionOverlayView.SelectedUiView(board) {
    var target: WhiteboardCanvas? = null
    var ivTransform = ImageView(mBoard.context)
    private val iconWidth = DensityUtils.dpToPxFloat(18f)
    private val dashWidth = 6F
    private val frameRect = Rect()
    private var rectPaint: Paint = SelectionOverlayView.createSelectionPaint(context)

    init {
        ivTransform.layoutParams = FrameLayout.LayoutParams(iconWidth, iconWidth)
        ivTransform.setImageResource(R.drawable.selection_rotate_img)
        ivTransform.setOnClickListener {
            target?.setScale(1f)
        }
        addView(ivTransform)
        visibility = GONE
        setWillNotDraw(false)
    }

    override fun bindElement(e: WhiteboardCanvas) {
        // Elements are matched by stroke id, not by reference; an element that does not match
        // leaves the overlay unchanged.
        if (target?.getStrokeId() == e.getStrokeId()) {
            target = null
            visibility = GONE
        }
    }

    override fun setSelectDetail(e: WhiteboardCanvas) {
        target = e
        frameRect.set(e.getBounds())
        ObjectRectUtil.inflateForStroke(frameRect, dashWidth)
        // content y back to screen y, as the overlay is not scrolled
        frameRect.offset(0, -(mBoard as View).scrollY)
        // The overlay is sized to the whole board, so frameRect coordinates are also the overlay's
        // own coordinates.
        layoutParams.width = mBoard.boardWidth
        layoutParams.height = mBoard.boardHeight
        // The handle's left edge sits at the frame's right and its bottom at the frame's top,
        // placing it just outside the top right corner.
        ivTransform.x = frameRect.right.toFloat()
        ivTransform.y = (frameRect.top - iconWidth).toFloat()
        ivTransform.visibility = VISIBLE
        visibility = VISIBLE
        postInvalidate()
    }

    override fun drawElement(e: WhiteboardCanvas, objDstRect: Rect) {
        if (target?.getStrokeId() == e.getStrokeId()) {
            setSelectDetail(e)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // No frame is drawn once the target is dropped; the overlay is also GONE by then.
        if (target != null) {
            canvas.drawRect(frameRect, rectPaint)
        }
    }
}
