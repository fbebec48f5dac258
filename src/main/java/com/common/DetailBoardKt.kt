/*
 * Extensions on CwPageStateMsg.DetailBoard that copy a board and convert its stored geometry to
 * and from a RectF. copyDetailBoard rebuilds a new board from the board's jsonObject through Gson.
 * setStdRectF and getStdRectF must agree on layout: object_type 2 stores a top-left position plus
 * a size, and object_type 3 stores two corner points whose vertical coordinate is split by
 * whiteBoardScale into a quotient p and a remainder y.
 */
package com.common

import android.graphics.RectF
import com.common.entity.protomsg.CwPageStateMsg
import com.google.gson.Gson

fun CwPageStateMsg.DetailBoard.copyDetailBoard(): CwPageStateMsg.DetailBoard {
    val json = Gson().fromJson(this.jsonObject.toString(), CwPageStateMsg.DetailBoard::class.java)
    // These four fields are copied from the source after parsing, so their current values win over
    // whatever the JSON holds.
    json.width = this.width
    json.height = this.height
    json.isDrag = this.isDrag
    json.deleted = this.deleted
    return json
}

fun CwPageStateMsg.DetailBoard.setStdRectF(ret: RectF, whiteBoardScale:Int){
    when(this.object_type){
        2 -> {
            this.pos_x = ret.left.toInt()
            this.pos_y = ret.top.toInt()
            this.width = ret.width().toInt()
            this.height = ret.height().toInt()

        }
        3 -> {
            this.point1.x = ret.left.toInt()
            // Example: top 2500 with scale 1000 gives y = 500 and p = 2, and getStdRectF rebuilds
            // 500 + 1000 * 2 = 2500; fractions are truncated by toInt.
            this.point1.y = ret.top.toInt() % whiteBoardScale
            this.point1.p = ret.top.toInt() / whiteBoardScale

            this.point2.x = ret.right.toInt()
            this.point2.y = ret.bottom.toInt() % whiteBoardScale
            this.point2.p = ret.bottom.toInt() / whiteBoardScale
        }
    }
}

fun CwPageStateMsg.DetailBoard.getStdRectF(whiteBoardScale:Int):RectF{
    val rectF = RectF()
    when(this.object_type){
        2 -> {
            rectF.set(this.pos_x.toFloat(), this.pos_y.toFloat(),
                (this.pos_x + this.width).toFloat(),
                (this.pos_y + this.height).toFloat())
        }
        3 -> {
            rectF.set(this.point1.x.toFloat() ,
                this.point1.y.toFloat() + (whiteBoardScale) * this.point1.p, this.point2.x.toFloat(),
                this.point2.y.toFloat() + (whiteBoardScale) * this.point2.p)
        }
    }
    // Any object_type other than 2 or 3 leaves the RectF as constructed, with every edge at zero.
    return rectF
}
