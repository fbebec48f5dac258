/*
 * Lets board objects, strokes, the drag helper and sync code work against any drawing surface
 * without knowing its class. These callers read sizes and page geometry from the surface and look
 * up objects in its maps. They apply synced DetailBoard states through applyBoard and move the
 * view with scrollTo. Pen events go through setPen, whose default does nothing, so only surfaces
 * that draw strokes need to override it.
 */
package com.jalnelia.aclass.view;

import android.content.Context;

import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.pen.PenEvent;
import com.jalnelia.aclass.view.whiteboard.WritingPenData;

import java.util.Map;

/**
 * A surface that holds board objects and strokes (the pen canvas WhiteBoardView and the media
 * layer BoardLayout): its size in pixels, the virtual page height (one page of the vertically
 * stacked board), the objects by id and by page, and the drag helper that moves them.
 */
public interface BoardContainer {
    Context getContext();

    int getBoardWidth();

    int getBoardHeight();

    /**
     * Height of one page in pixels.
     */
    int getVirtualHeight();

    /**
     * Height of one page in standard units (10800 per board height).
     */
    int getStdVirtualHeight();

    int getCurPage();

    /**
     * 1..4 for the BoardType views, other values for other surfaces.
     */
    int getBoardType();

    WhiteboardDragHelper getDragHelper();

    Map<Integer, CwPageStateMsg.DetailBoard> getObjIdMap();

    Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> getPageObjMap();

    Map<Long, WritingPenData> getPageGraphMap();

    void applyBoard(CwPageStateMsg.DetailBoard detail);

    /**
     * Draws (or erases) one pen event; surfaces without strokes ignore it.
     */
    default void setPen(PenEvent event) {
    }

    void scrollTo(int x, int y);
}
