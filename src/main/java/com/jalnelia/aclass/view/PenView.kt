/*
 * A WhiteBoardView pen layer whose only change is reporting board type 0, outside the 1..4
 * BoardType surfaces.
 */
package com.jalnelia.aclass.view

import android.content.Context
import com.jalnelia.aclass.pen.WhiteBoardView

class PenView(context: Context, width: Int, height: Int) : WhiteBoardView(context, width, height) {
    /**
     * Type id 0: the pen layer of pages that are not a board, PDF, Word, PPT or H5 page (audio,
     * video and unknown types).
     */
    override fun getBoardType(): Int {
        return 0
    }
}
