/*
 * Reports the main board's position as DetailMainBoard.pos in standard units, where 10800 units
 * make one page. getCurrPage and getCurrOffset split that value, and scrollToPosition sends a
 * position back through the pen controller.
 */
package com.jalnelia.aclass.view;

import android.content.Context;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;

/**
 * The main whiteboard page (cw_type 1): only a pen layer, scrolled vertically through pages of
 * 10800 standard units. Its state is the scroll position (DetailMainBoard.pos), kept in
 * the page's stateHolder as the latest synced state.
 */
public class CourseBoardView extends CoursePageView {
    public CourseBoardView(Context context, CwPageMetaMsg pageMeta, int boardType) {
        // Same constructor form as the other page views (2 as the width argument).
        super(context, pageMeta, 2, boardType);
    }

    /**
     * Scrolls the board to a position in standard units.
     */
    public void scrollToPosition(int pos) {
        // Without a pen controller the call does nothing.
        if (penController != null) {
            penController.seekTo(pos);
        }
    }

    @Override
    protected Object getCurrentState() {
        CwPageStateMsg.DetailMainBoard board = new CwPageStateMsg.DetailMainBoard();
        if (penController != null && penController.getBoardHeight() > 0) {
            // Converts the pixel scroll to units through a long product so that large scroll
            // values do not overflow int. Example: scrollY 1500 on a 1000 px board gives 16200,
            // which is page 1, offset 5400.
            board.pos = (int) ((long) penController.getScrollY() * 10800L / penController.getBoardHeight());
        } else if (stateHolder.getState() != null && stateHolder.getState().detailMainBoard != null) {
            board.pos = stateHolder.getState().detailMainBoard.pos;
        }
        return board;
    }

    /**
     * The page the board is scrolled to, and the offset within it, in the units of getCurrentState.
     */
    @Override
    public int getCurrPage() {
        return ((CwPageStateMsg.DetailMainBoard) getCurrentState()).pos / 10800;
    }

    @Override
    public int getCurrOffset() {
        return ((CwPageStateMsg.DetailMainBoard) getCurrentState()).pos % 10800;
    }
}
