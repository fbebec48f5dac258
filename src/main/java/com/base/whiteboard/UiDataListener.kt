/*
 * Implementers handle every toolbar event; camera, pen shape, colour and pen selector may arrive
 * with a null view, the rest always carry one.
 */
package com.base.whiteboard

import android.view.View

/**
 * Clicks and changes on the classroom toolbars, dispatched by PxxUiDataProvider to its listeners.
 */
interface UiDataListener {
    fun onHandUp(view: View)

    fun onCamera(view: View?)

    fun onUserList(view: View)

    fun onSetting(view: View)

    fun onPenShape(view: View?, type: WhiteboardApplianceType)

    fun onErase()

    fun onChat(view: View)

    /**
     * The colour arrives as a Byte, not an ARGB int.
     */
    fun onColorChange(view: View?, newColor: Byte)

    fun onPenSelector(view: View?, type: WhiteboardApplianceType)

    fun onExitCourse()

    fun onToolsExpand(isToolExpand: Boolean)

    fun onFinishCourse()
}
