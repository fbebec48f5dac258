/*
 * Describes a divider entry that carries only its view type, which defaults to 2 to match
 * DividerLineProvider. Equality and hash depend on that type alone, and a null type hashes to 0.
 */
package com.velnovio.eduui.whiteboard.adpater

import com.velnovio.eduui.Defaults

class DividerLineInfo(override val type: Int? = 2) :
    WhiteboardItemInfo(Defaults.defaultIconRes){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DividerLineInfo) return false

        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        return type ?: 0
    }

    override fun toString(): String {
        return "PxxEduDividerLineInfo(type=$type)"
    }



}
