/*
 * Base state for every toolbar list entry: icon ids, optional tints, and a view type (default 1)
 * that the adapter uses to pick a provider. It also holds the selectable, enabled and spanSize
 * flags that providers read while binding.
 */
package com.velnovio.eduui.whiteboard.adpater

import android.graphics.drawable.StateListDrawable

abstract class WhiteboardItemInfo(
    open var iconRes: Int,
    open var iconSelectRes: Int,
    var iconTint: Int? = null,
    var iconSelectTint: Int? = null,
    open val type: Int? = 1,
    var selectable: Boolean = false,
    var enabled: Boolean = true,
    var spanSize: Int = 0,
    open var relateIconRes: Int = InvalidIdHolder.invalidValue,
    open var relateSelectIconRes: Int = InvalidIdHolder.invalidValue,
    var stateDrawable: StateListDrawable? = null

) {
    /**
     * Sets the base iconSelectRes to InvalidIdHolder.invalidValue, which matters for subclasses
     * that don't override it, such as PenColorInfo and DividerLineInfo. Every subclass here calls
     * this one-argument form.
     */
    constructor(iconRes: Int, iconTint: Int? = null, iconSelectTint: Int? = null) :
        this(iconRes, InvalidIdHolder.invalidValue, iconTint, iconSelectTint)
}
