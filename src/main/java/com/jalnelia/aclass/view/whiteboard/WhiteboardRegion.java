/*
 * Lets callers set and read the whiteboard display area as a RectF and redraw its layer.
 */
package com.jalnelia.aclass.view.whiteboard;

import android.graphics.RectF;

public interface WhiteboardRegion {
    /**
     * 设置白板显示区域
     */
    void setRegion(RectF centerF);

    /**
     * 获取白板显示区域
     */
    RectF getRegion();

    /**
     * 刷新绘制层
     */
    void refresh();
}
