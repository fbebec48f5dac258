/*
 * Declares what a whiteboard drawing surface must offer: clearing the current page's strokes,
 * scaling, issuing stroke ids, and reporting page index, bounds and pen color. INSTANCE exposes
 * one shared Instances object, and its private constructor stops code outside Instances from
 * making more.
 */
package com.jalnelia.aclass.view.whiteboard;

import android.graphics.Rect;

public interface WhiteboardCanvas {
    /**
     * 清空当前页面笔迹
     */
    void clearStrokes();

    /**
     * 动态设置放大缩小比例
     *
     * @param scrollX 当前宽度比例
     */
    void setScale(float scrollX);

    /**
     * 生成一个新的笔迹id
     */
    long getStrokeId();

    /**
     * 获取当前的页面索引
     */
    int getPageIndex();

    /**
     * 获取白板显示区域
     */
    Rect getBounds();

    /**
     * 获取笔的颜色
     */
    int getColor();

    Instances INSTANCE = Instances.INSTANCE;

    final class Instances {
        static final Instances INSTANCE = new Instances();

        private Instances() {
        }
    }
}
