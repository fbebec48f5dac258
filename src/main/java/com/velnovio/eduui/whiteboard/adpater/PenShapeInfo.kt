/*
 * Holds one pen sub-shape choice: four icon ids, a further related icon id and the appliance type
 * it selects, with value equality over exactly those six fields. ApplianceInfo keeps one of these
 * in realShape and folds its equals and hashCode into its own, so changing any of these fields
 * here also changes the parent's equality and hash.
 */
package com.velnovio.eduui.whiteboard.adpater

import com.base.whiteboard.WhiteboardApplianceType

class PenShapeInfo(
    override var iconRes: Int,
    override var iconSelectRes: Int,
    override var relateIconRes: Int,
    override var relateSelectIconRes: Int,
    val relateSecondIconRes: Int,
    val activeAppliance: WhiteboardApplianceType
) : WhiteboardItemInfo(iconRes){
    /**
     * Inherited state such as selectable, enabled, spanSize and tints is ignored here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PenShapeInfo) return false

        if (iconRes != other.iconRes) return false
        if (iconSelectRes != other.iconSelectRes) return false
        if (relateIconRes != other.relateIconRes) return false
        if (relateSelectIconRes != other.relateSelectIconRes) return false
        if (relateSecondIconRes != other.relateSecondIconRes) return false
        if (activeAppliance != other.activeAppliance) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + iconSelectRes
        result = 31 * result + relateIconRes
        result = 31 * result + relateSelectIconRes
        result = 31 * result + relateSecondIconRes
        result = 31 * result + activeAppliance.hashCode()
        return result
    }

    override fun toString(): String {
        return "PxxEduPenShapeInfo(iconRes=$iconRes, iconSelectRes=$iconSelectRes, relateIconRes=$relateIconRes, relateSelectIconRes=$relateSelectIconRes, relateSelectIconRess=$relateSecondIconRes, activeAppliance=$activeAppliance)"
    }
}
