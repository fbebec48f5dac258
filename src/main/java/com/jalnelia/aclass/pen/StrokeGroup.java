/*
 * Plain holder of one stroke's identity, origin and bounds; every field is public and is set by
 * the code that uses it.
 */
package com.jalnelia.aclass.pen;

import android.graphics.Rect;

/**
 * One pen stroke as the board keeps it: the stroke's unique key ((id << 32) | srcId), who drew it,
 * on which board and page it starts, and its bounding box in standard coordinates relative to that
 * page (filled by WhiteBoardView as segments arrive).
 */
public class StrokeGroup {
    public int boardId;
    public int srcId;
    public int page;
    public Rect bounds;
    /**
     * Example: id 2 and srcId 5 give (2L << 32) | 5 = 8589934597.
     */
    public long key;
    /**
     * Starts false, since the constructor does not set it.
     */
    public boolean finished;

    public StrokeGroup(int boardId, int srcId, int page, Rect bounds, long key) {
        this.boardId = boardId;
        this.srcId = srcId;
        this.page = page;
        this.bounds = bounds;
        this.key = key;
    }
}
