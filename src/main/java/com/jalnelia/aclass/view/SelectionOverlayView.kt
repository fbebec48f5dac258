/*
 * Hosts two selection frames for whiteboard elements and shows the one that matches the selected
 * element. setSelectDetail marks an element as selected, stretches the overlay over the board at
 * its scroll offset and shows the matching frame. updateElement redraws a frame as the element
 * changes, and hideElement or reset clears the selection. A course member observer registered with
 * observeForever hides the selection for qualifying members and stays registered until
 * unregisterObserver is called.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.base.getCourseSession
import com.base.common.DensityUtils
import com.jalnelia.aclass.view.whiteboard.WhiteboardCanvas
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseMember

/**
 * 一个统一处理选择框的类
 */
class SelectionOverlayView(mBoard: BoardContainer) : FrameLayout(mBoard.context) {
    val mBoard: BoardContainer = mBoard
    var selectedElement: WhiteboardCanvas? = null
        private set

    companion object SelectionPaintFactory {
        /**
         * Dashes and gaps are each 4 dp long, while the stroke width of 4 is in raw pixels.
         */
        fun createSelectionPaint(context: Context): Paint {
            val dashWidth = DensityUtils.dpToPxFloat(4f).toFloat()
            val pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashWidth), 0f)
            val paint = Paint().apply {
                setPathEffect(pathEffect)
                style = Paint.Style.STROKE
                color = context.resources.getColor(R.color.color_cccccc)
                strokeWidth = 4f
            }
            return paint
        }
    }

    abstract class SelectedUiView(mBoard: BoardContainer) : FrameLayout(mBoard.context) {
        open val mBoard: BoardContainer = mBoard
        abstract fun bindElement(e: WhiteboardCanvas)
        abstract fun setSelectDetail(e: WhiteboardCanvas)
        abstract fun drawElement(e: WhiteboardCanvas, objDstRect: Rect)
    }

    /**
     * Hides the current selection when a non-null member arrives with isStateBit16 false and
     * isIdentity6 true; any other update leaves it alone.
     */
    var observer: Observer<CourseMember>
    var mediaSelectedUIView: SelectionFrameView
    var shapeSelectedUIView: ImageSelectedView

    init {
        observer = object : Observer<CourseMember> {
            override fun onChanged(m: CourseMember?) {
                if (m != null && !m.isStateBit16 && m.isIdentity6) {
                    selectedElement?.let {
                        hideElement(it)
                    }
                }
            }
        }
        shapeSelectedUIView = ImageSelectedView(mBoard)
        addView(shapeSelectedUIView)
        shapeSelectedUIView.visibility = View.GONE

        mediaSelectedUIView = SelectionFrameView(mBoard)
        addView(mediaSelectedUIView)
        mediaSelectedUIView.visibility = View.GONE

        getCourseSession().memberLiveData().observeForever(observer)
    }

    fun reset() {
        shapeSelectedUIView.visibility = View.GONE
        mediaSelectedUIView.visibility = View.GONE
        selectedElement = null
    }

    /**
     * If e is the selected element, the selection is first reapplied with the new instance. The
     * matching frame is redrawn either way.
     */
    fun updateElement(e: WhiteboardCanvas, objDstRect: Rect) {
        selectedElement?.let {
            if (it.strokeId == e.strokeId) {
                setSelectDetail(e)
            }
        }
        val uiView = getUiView(e)
        uiView?.drawElement(e, objDstRect)
    }

    fun setSelectDetail(e: WhiteboardCanvas) {
        selectedElement = e
        this.x = 0f
        this.y = (mBoard as View).scrollY.toFloat()

        // The width and height are written straight into layoutParams, so the overlay must already
        // be added to a parent with params set before anything is selected.
        layoutParams.width = mBoard.getBoardWidth()
        layoutParams.height = mBoard.getBoardHeight()
        val uiView = getUiView(e)
        uiView?.let {
            uiView.visibility = View.VISIBLE
            uiView.setSelectDetail(e)
        }

        requestLayout()
    }

    /**
     * Clears the selection only when e is the selected element, but always rebinds and hides the
     * frame that matches e.
     */
    fun hideElement(e: WhiteboardCanvas) {
        selectedElement?.let {
            if (it.strokeId == e.strokeId) {
                selectedElement = null
            }
        }
        val uiView = getUiView(e)
        uiView?.let {
            uiView.bindElement(e)
            uiView.visibility = View.GONE
        }
    }

    fun unregisterObserver() {
        getCourseSession().memberLiveData().removeObserver(observer)
    }

    /**
     * The frame is chosen by the element's color: 0 picks the media frame, 1 the shape frame, and
     * any other value none, so callers skip those elements.
     */
    fun getUiView(e: WhiteboardCanvas): SelectedUiView? {
        return when (e.color) {
            0 -> mediaSelectedUIView
            1 -> shapeSelectedUIView
            else -> null
        }
    }
}
