/*
 * Non-final base entity holding a command string plus float values for content size, exam size and
 * scroll offset; JSTpCommandData adds counters to it.
 */
package com.velnovio.data_module.enitiy;

public class TpCommandData extends BaseEntity {
    private String command;
    private  float contentHeight;
    private  float contentWidth;
    private  float examHeight;
    private  float examWidth;
    private  float scrollTop;

    public final float getContentHeight() {
        return this.contentHeight;
    }

    public final float getContentWidth() {
        return this.contentWidth;
    }

    public final float getExamWidth() {
        return this.examWidth;
    }

    public final float getScrollTop() {
        return this.scrollTop;
    }

}
