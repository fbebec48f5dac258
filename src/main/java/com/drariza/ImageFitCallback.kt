/*
 * A Consumer that receives the image bitmap requested by addCourseMedia and shrinks it to fit the
 * page while keeping its aspect ratio. It converts the size and centered position to standard
 * coordinates, then queues the board with addPendingBoard after 500 ms. The page size and scroll
 * offset are the values captured when the load was requested.
 */
package com.drariza

import android.graphics.Bitmap
import androidx.core.util.Consumer
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.pen.CoordConverter
import com.common.entity.protomsg.CwPageStateMsg

internal class ImageFitCallback(
    private val session: CourseSession,
    private val cwId: Int,
    private val pageWidth: Int,
    private val pageHeight: Int,
    private val board: CwPageStateMsg.DetailBoard,
    private val currOffset: Int
) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap?) {
        if (bitmap == null) return
        // 課程頁面已銷毀則放棄繼續處理
        val pageView = session.courseWareView?: return
        // Drops the image if its courseware page is gone by the time the bitmap arrives.
        if (pageView.getPageView(cwId) == null) return

        val ratio = bitmap.width.toFloat() / bitmap.height
        val pageRatio = pageWidth.toFloat() / pageHeight

        var targetW = bitmap.width
        var targetH = bitmap.height
        // An image that already fits within the page keeps its own size.
        if (bitmap.width > pageWidth || bitmap.height > pageHeight) {
            // A smaller ratio than the page means height limits the fit: a 1000x2000 image on a
            // 1600x900 page becomes 450 wide and 900 high.
            if (ratio < pageRatio) {
                targetH = pageHeight
                targetW = (targetH * ratio).toInt()
            } else {
                targetW = pageWidth
                targetH = (targetW / ratio).toInt()
            }
        }
        board.width = CoordConverter.localToStdX(pageWidth, targetW)
        board.height = CoordConverter.localToStdY(pageHeight, targetH)
        board.pos_x = CoordConverter.localToStdX(pageWidth, pageWidth / 2 - targetW / 2)
        board.pos_y = CoordConverter.localToStdY(
            pageHeight, pageHeight / 2 - targetH / 2
        ) + currOffset

        // 延遲 500ms 再添加
        pageView.postDelayed(
            { session.addPendingBoard(board) }, 500
        )
    }
}
