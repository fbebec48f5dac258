/*
 * Computes hit rectangles for board objects. getObjectRect converts an object's standard
 * coordinates into board pixels according to its object type, pads the result with
 * inflateForStroke, and reorders the edges so left ≤ right and top ≤ bottom. inflateForStroke is
 * also called directly to grow selection and touch rectangles. Both rects are shared scratch
 * objects, so each getObjectRect call overwrites the Rect the previous call returned.
 */
package com.jalnelia.aclass.view

import android.graphics.Rect
import com.common.entity.protomsg.CwPageStateMsg
import com.jalnelia.aclass.pen.CoordConverter

object ObjectRectUtil {
  @JvmField
  var NO_OBJ_ID: Long = -1
  /**
   * Copies NO_OBJ_ID's value when the object is initialized, so it stays -1 even if the mutable
   * NO_OBJ_ID is later reassigned.
   */
  val INVALID_ID: Long = NO_OBJ_ID
  /**
   * Returned by getObjectRect and reused on every call, so callers that keep the result must copy
   * it first.
   */
  private val hitRect = Rect()
    private val tmpHitRect = Rect()
  /**
   * Grows each axis to at least 30 pixels, then by strokeW on both sides, keeping the sign of an
   * inverted rect. Example: left 0, right 10, strokeW 2.5 gives enlarge (30-10)/2 = 10, so
   * -10..20, then w = 2, so -12..22. With left 10 and right 0 the sign is -1, so left moves to 22
   * and right to -12 instead.
   */
  fun inflateForStroke(dstRect: Rect, strokeW: Float) {
    val dstW = dstRect.right - dstRect.left
    val dstH = dstRect.bottom - dstRect.top
    // 扩边

    val dstAbsW = Math.abs(dstW)
    val wSign = if (dstW >= 0) 1 else -1

    if (dstAbsW < 30) {
      val enlarge = (30 - dstAbsW) * wSign / 2
      dstRect.left -= enlarge
      dstRect.right += enlarge
    }

    val w = (strokeW * wSign).toInt()
    dstRect.left -= w
    dstRect.right += w

    val dstAbsH = Math.abs(dstH)
    val hSign = if (dstH < 0) -1 else 1

    if (dstAbsH < 30) {
      val enlarge = (30 - dstAbsH) * hSign / 2
      dstRect.top -= enlarge
      dstRect.bottom += enlarge
    }

    val h = (strokeW * hSign).toInt()
    dstRect.top -= h
    dstRect.bottom += h
  }


  @JvmStatic
  fun BoardContainer.getObjectRect(
      e: CwPageStateMsg.DetailBoard
  ): Rect {
    val objType = e.object_type
    // Any type other than these seven yields an empty Rect without touching the shared rects.
    if (objType != 3 &&
        objType != 1 &&
        objType != 2 &&
        objType != 5 &&
        objType != 6 &&
        objType != 7 &&
        objType != 111
    ) {
      return Rect()
    }

    val pen = CoordConverter.normalizeStdX(boardWidth * 10)

    var left = 0
    var top = 0
    var right = 0
    var bottom = 0
    when (objType) {
      1 -> {
        left = CoordConverter.stdToLocalX(boardWidth, e.pos_x)
        top =
            CoordConverter.stdToLocalY(boardHeight, e.pos_y.toLong()) + (e.page * virtualHeight)
        right = left + e.width
        bottom = top + e.height
      }
      111 -> {
        left = (CoordConverter.stdToLocalX(boardWidth, e.touchRect.bounds.left))
        top =
            (CoordConverter.stdToLocalY(
                boardHeight,
                e.touchRect.bounds.top.toLong()
            ) + (e.page * virtualHeight))
        right = (CoordConverter.stdToLocalX(boardWidth, e.touchRect.bounds.right))
        bottom =
            (CoordConverter.stdToLocalY(
                boardHeight,
                e.touchRect.bounds.bottom.toLong()
            ) + (e.page * virtualHeight))
      }
      2 -> {
        left = CoordConverter.stdToLocalX(boardWidth, e.pos_x)
        top =
            CoordConverter.stdToLocalY(boardHeight, e.pos_y.toLong()) + (e.page * virtualHeight)
        right = left + CoordConverter.stdToLocalX(
            boardWidth,
            e.width
        )
        bottom = top + CoordConverter.stdToLocalY(
            boardHeight,
            e.height.toLong()
        )
      }
      3 -> {
        left = CoordConverter.stdToLocalX(boardWidth, e.point1.x)
        top = CoordConverter.stdToLocalY(
            boardHeight,
            e.point1.y.toLong()
        ) + (e.point1.p * virtualHeight)
        right = CoordConverter.stdToLocalX(
            boardWidth,
            e.point2.x
        )
        bottom = CoordConverter.stdToLocalY(
            boardHeight,
            e.point2.y.toLong()
        ) + (e.point2.p * virtualHeight)
      }
      5 -> {
        left = CoordConverter.stdToLocalX(boardWidth, e.pos_x)
        top =
            CoordConverter.stdToLocalY(boardHeight, e.pos_y.toLong()) + (e.page * virtualHeight)
        right = left + CoordConverter.stdToLocalX(
            boardWidth,
            5220
        )
        bottom = top + CoordConverter.stdToLocalY(
            boardHeight,
            1040L
        )
      }
      6 -> {
        left = CoordConverter.stdToLocalX(boardWidth, e.pos_x)
        top =
            CoordConverter.stdToLocalY(boardHeight, e.pos_y.toLong()) + (e.page * virtualHeight)

        right =
            left + CoordConverter.stdToLocalX(boardWidth, 2560)

        bottom =
            top + CoordConverter.stdToLocalY(boardHeight, 1440L)
      }
      7 -> {
        left = CoordConverter.stdToLocalX(boardWidth, e.pos_x)
        top =
            CoordConverter.stdToLocalY(boardHeight, e.pos_y.toLong()) + e.page * virtualHeight
        right =
            left + CoordConverter.stdToLocalX(
                boardWidth,
                19200
            )

        bottom =
            top + CoordConverter.stdToLocalY(
                boardHeight,
                10800L
            )
      }
    }
    // Kotlin's indexed set operator here calls Rect.set(left, top, right, bottom).
    tmpHitRect[left, top, right] = bottom
    inflateForStroke(
        tmpHitRect,
        e.getWidth() * pen / 2
    )
    // Puts the edges back in order, e.g. left 50 and right 20 become 20..50, because type 3's two
    // points, type 111's bounds and the sign-keeping inflate can leave the rect inverted.
    hitRect[Math.min(tmpHitRect.left, tmpHitRect.right), Math.min(
        tmpHitRect.top,
        tmpHitRect.bottom
    ), Math.max(
        tmpHitRect.left,
        tmpHitRect.right
    )] = Math.max(
        tmpHitRect.top,
        tmpHitRect.bottom
    )
    return hitRect
  }

}
