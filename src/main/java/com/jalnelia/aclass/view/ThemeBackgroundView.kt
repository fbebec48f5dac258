/*
 * Draws a theme image on top of a FrameLayout, placed by fractional coordinates from the course
 * theme. Once the view has a non-zero size, onSizeChanged calls loadThemeBitmap. That method
 * converts the theme's fractions into a pixel Rect and asks the image loader for a bitmap of that
 * size. The loader callback stores the bitmap and posts a redraw, and onDraw stretches it into the
 * Rect. The theme must be set before the size change, or nothing loads until loadThemeBitmap is
 * called again.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.FrameLayout
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.framework.activity.BaseActivity
import com.velnovio.proxy.ServiceLocator

open class ThemeBackgroundView(mContext: Context) : FrameLayout(mContext) {
    /**
     * 主题加载
     */
    var theme: CourseInfo.Theme? = null
    var bitmap: Bitmap? = null
    var mContext: Context = mContext
    val rect = Rect()
    fun loadThemeBitmap() {
        if (theme == null) return
        val url = theme!!.whiteBoard.imageUrl
        //缩放偏移位置
        val imageX = scaleToPixels(theme!!.whiteBoard.imageX, width)
        val imageY = scaleToPixels(theme!!.whiteBoard.imageY, height)
        val imageWidth = scaleToPixels(theme!!.whiteBoard.imageWidth, width)
        val imageHeight = scaleToPixels(theme!!.whiteBoard.imageHeight, height)
        rect.set(imageX, imageY, imageX + imageWidth, imageY + imageHeight)
        if ((mContext as BaseActivity).isDestroyed) return
        ServiceLocator.getImageLoader()
            .loadBitmap(mContext, url, imageWidth, imageHeight) { mbitmap ->
                bitmap = mbitmap ?: null
                postInvalidate()
            }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap != null) {
            canvas.drawBitmap(bitmap!!, null, rect, Paint())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != 0 && h != 0) {
            loadThemeBitmap()
        }
    }

    private fun scaleToPixels(scaleToPixels: Double, total: Int): Int {
        // Fractions outside 0..1 collapse to 0. For example, 0.25 of 800 px gives 200, while 1.5
        // gives 0.
        return if (scaleToPixels > 1 || scaleToPixels < 0) 0 else (total * scaleToPixels).toInt()
    }

    init {
        this.mContext = mContext
    }
}
