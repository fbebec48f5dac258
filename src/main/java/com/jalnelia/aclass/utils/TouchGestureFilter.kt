/*
 * Sorts a touch sequence into a drawing stroke or a two-finger zoom within thresholdMs of the
 * first finger going down. Until the kind is decided, filterTouchEvent stores a copy of each
 * event, returns true, and the caller can later replay the stored events through flushBuffer. Once
 * decided it returns false, and isMultiTouch reports whether the gesture is a zoom. State carries
 * across calls and resets on ACTION_UP, so one gesture's events must arrive in order.
 */
package com.jalnelia.aclass.utils

import android.view.MotionEvent
import androidx.core.util.Consumer
import java.util.LinkedList

/**
 * @Description 双指手势过滤筛选器
 * 双指检测的过滤规则如下：
 * 1.落下后40ms内，若发现手抬起，则认定为画笔操作，放行事件；若发现多指，则认定为双指操作。
 * 2.落下超40ms之后，不再检测放入多指，直接放行事件。
 * 3.尚未判定时的事件会被缓存，可通过flushBuffer交出。
 */
class TouchGestureFilter {
    private val GESTURE_STATE_NONE = 0
    private val GESTURE_STATE_ACTION = 1
    private val GESTURE_STATE_ZOOM = 2
    private var downTime: Long = 0
    private var state = GESTURE_STATE_NONE
    private var multiTouch = false
    /**
     * Parallel to actionTypes: index i of both lists describes the same buffered event.
     */
    private val motionEvents = LinkedList<MotionEvent>()
    private val actionTypes = LinkedList<Int>()

    /**
     * 筛选阈值（毫秒）
     */
    private var thresholdMs = 40

    /**
     * 双指操作中途抬起手指，手势被掐断
     */
    private var cancelled = false


    /**
     * 触摸事件筛选，返回是否要拒绝本次触摸事件
     *
     * @param e 手指事件
     * @return true为拒绝本次触摸（事件已缓存），false为放行本次事件
     */
    fun filterTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis()
            clearBuffers()
        }
        // Example: down at t=1000 and a second finger at t=1030 gives 30 ms, under 40, so the
        // gesture becomes ZOOM; with no second finger, an event at t=1050 gives 50 ms and makes it
        // ACTION.
        val duration = System.currentTimeMillis() - downTime
        //40ms内检测到多指操作，直接判定是双指缩放
        if (e.actionMasked == MotionEvent.ACTION_POINTER_DOWN && e.pointerCount > 1 && duration < thresholdMs) {
            state = GESTURE_STATE_ZOOM
        }
        if (duration >= thresholdMs && state == GESTURE_STATE_NONE) {
            //超过40ms，为画笔操作
            state = GESTURE_STATE_ACTION
        }
        // Uses <=, so a lift at exactly 40 ms still counts as a stroke, and it overrides a ZOOM
        // already chosen.
        if (duration <= thresholdMs && e.actionMasked == MotionEvent.ACTION_UP) {
            //40ms之内抬笔，处理为画笔事件
            state = GESTURE_STATE_ACTION
        }

        //尚未判定，缓存事件
        if (state == GESTURE_STATE_NONE) {
            // obtain stores a copy, so the buffer does not depend on the caller's event object.
            motionEvents.add(MotionEvent.obtain(e))
            actionTypes.add(e.actionMasked)
            return true
        }

        //取消类型判定，当前抬手数小于2，即当前手势已经没有两个指触屏，判定为掐断
        if (e.actionMasked == MotionEvent.ACTION_POINTER_UP && (e.pointerCount - 1) < 2 && state == GESTURE_STATE_ZOOM) {
            clearBuffers()
            cancelled = true
        }

        //多指类型判定。为真时，其实是判定为双指操作，表现的是操作已经达到的状态
        multiTouch = state == GESTURE_STATE_ZOOM
        /**
         * 抬手后重置状态
         */
        if (e.actionMasked == MotionEvent.ACTION_UP) {
            // Resets state only after isMultiTouch was set, so a caller still sees the final
            // classification for this up event.
            downTime = 0
            state = GESTURE_STATE_NONE
            cancelled = false
        }
        return false

    }

    /**
     * 清除数据
     */
    private fun clearBuffers() {
        motionEvents.clear()
        actionTypes.clear()
    }


    /**
     * 是否为多指操作，如果为真时，则触发自己想要的多指效果
     *
     * @return true或false
     */
    val isMultiTouch: Boolean
        get() = multiTouch

    /**
     * 事件传递
     *
     * @param consumer 事件处理
     */
    fun flushBuffer(consumer: Consumer<MotionEvent>) {
        // Replays the events in arrival order, e.g. a buffered DOWN then MOVE reach the consumer
        // as DOWN then MOVE, and empties both lists afterwards.
        val size = motionEvents.size
        for (i in 0 until size) {
            val event = motionEvents[i]
            val type = actionTypes[i]
            // Restores the recorded action before the buffered copy is passed on.
            event.action = type
            consumer.accept(motionEvents[i])
        }
        clearBuffers()
    }

}
