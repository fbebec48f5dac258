/*
 * Most members must be implemented; only getRegion, setRegion and refresh have defaults, and the
 * latter two do nothing, so an item keeps its region unchanged unless it overrides both.
 */
package com.base.whiteboard

import android.graphics.Rect
import android.graphics.RectF

/**
 * One object drawn on a whiteboard page (a pen stroke or a shape/media board) that can be
 * selected, dragged, scaled and synced to the room.
 */
interface WhiteboardItem {
    fun getStrokeId(): Long

    fun getPageIndex(): Int

    /**
     * Bounds in view pixels.
     */
    fun getBounds(): Rect

    fun setDragging(isDrag: Boolean)

    fun isDragging(): Boolean

    fun getZ(): Int

    fun getColor(): Int

    fun getCreatorId(): Int

    /**
     * Sends the item's current shape to the room.
     */
    fun sendShapeData()

    /**
     * Writes the item's state back to the course session.
     */
    fun syncBoard()

    /**
     * Returns the item moved by (dx, dy) pixels; the receiver keeps its position.
     */
    fun moveBy(dx: Int, dy: Int): WhiteboardItem

    fun setScale(scale: Float)

    /**
     * Region in standard board coordinates; by default the pixel bounds.
     */
    fun getRegion(): RectF = RectF(getBounds())

    fun setRegion(rect: RectF) {
    }

    fun refresh() {
    }
}
