/*
 * Holds one whiteboard toolbar tool entry: its icon ids, the appliance type it activates, and the
 * optional sub-shape and color chosen for it, compared and hashed by value over those fields.
 */
package com.velnovio.eduui.whiteboard.adpater

import com.base.whiteboard.WhiteboardApplianceType

/**
 * @param activeAppliance 工具类型
 * @param realShape 当前工具对应的细分工具的类型和data属性
 * @param realColor 当前工具需特殊显示的颜色
 */
class ApplianceInfo(
    override var iconRes: Int,
    override var iconSelectRes: Int,
    override var relateIconRes : Int = InvalidIdHolder.invalidValue,
    override var relateSelectIconRes : Int = InvalidIdHolder.invalidValue,
    val relateSecondIconRes: Int = InvalidIdHolder.invalidValue,
    val activeAppliance: WhiteboardApplianceType,
    var realShape: PenShapeInfo? = null,
    var realColor: PenColorInfo? = null
) : WhiteboardItemInfo(iconRes){
    /**
     * Compares the icon ids, the appliance type, and the nested realShape and realColor through
     * their own equals. Inherited state such as selectable, enabled, spanSize and tints is not
     * compared, so two entries that differ only in selection state are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApplianceInfo) return false

        if (iconRes != other.iconRes) return false
        if (iconSelectRes != other.iconSelectRes) return false
        if (relateIconRes != other.relateIconRes) return false
        if (relateSelectIconRes != other.relateSelectIconRes) return false
        if (relateSecondIconRes != other.relateSecondIconRes) return false
        if (activeAppliance != other.activeAppliance) return false
        if (realShape != other.realShape) return false
        if (realColor != other.realColor) return false

        return true
    }

    /**
     * Combines the same fields as equals using the 31-multiplier scheme, and Int overflow simply
     * wraps. Because iconSelectRes is a var that ApplianceInfoProvider may fill in, the hash can
     * change after an entry is bound, so an entry must not be mutated while it sits in a
     * hash-based collection.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + iconSelectRes
        result = 31 * result + relateIconRes
        result = 31 * result + relateSelectIconRes
        result = 31 * result + relateSecondIconRes
        result = 31 * result + activeAppliance.hashCode()
        result = 31 * result + (realShape?.hashCode() ?: 0)
        result = 31 * result + (realColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PxxEduApplianceInfo(iconRes=$iconRes, iconSelectRes=$iconSelectRes, relateIconRes=$relateIconRes, relateSelectIconRes=$relateSelectIconRes, relateSecondIconRes=$relateSecondIconRes, activeAppliance=$activeAppliance, realShape=$realShape, realColor=$realColor)"
    }
}
