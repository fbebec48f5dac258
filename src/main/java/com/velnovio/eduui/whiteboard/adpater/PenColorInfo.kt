/*
 * Holds one pen color choice: a background color icon, a badge icon and an optional color value,
 * compared by all three.
 */
package com.velnovio.eduui.whiteboard.adpater

/**
 * @param iconRes 设置在列表背景的颜色
 * @param relateIconRes 设置在列表已选角标的颜色
 *
 */
class PenColorInfo(
    override var iconRes: Int,
    override var relateIconRes: Int,
    val color: Int?
) : WhiteboardItemInfo(iconRes){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PenColorInfo) return false

        if (iconRes != other.iconRes) return false
        if (relateIconRes != other.relateIconRes) return false
        if (color != other.color) return false

        return true
    }

    /**
     * Example: iconRes 1, relateIconRes 2 and color null give (1*31+2)*31+0 = 1023. Selection
     * state and the other inherited fields take no part.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + relateIconRes
        result = 31 * result + (color?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PxxEduPenColorInfo(iconRes=$iconRes, relateIconRes=$relateIconRes, color=$color)"
    }

}
