/*
 * A WhiteBoardView subclass whose only change is reporting board type 3 from getBoardType.
 */
package com.jalnelia.aclass.view

import android.content.Context
import com.jalnelia.aclass.pen.WhiteBoardView

class BoardType3View(context: Context, width: Int, height: Int) : WhiteBoardView(context, width, height) {
    override fun getBoardType(): Int {
        return 3
    }
}
