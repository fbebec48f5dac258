/*
 * Defines the page-level pen layer and keeps track of every live instance. Each constructor adds
 * the view to a weak set, destroy() removes it, and clearCache() walks the set and posts
 * releasePageCache to each view, so the bitmaps are dropped on that view's own queue. The abstract
 * methods carry page metadata, pen events, sync and scroll position between the page views and the
 * board, in pixels or in standard units as each method states.
 */
package com.jalnelia.aclass.pen;

import android.content.Context;
import android.widget.FrameLayout;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.base.view.ScrollHelper;
import com.valnevik.view.media.MediaCallback;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The pen layer of a courseware page as the page views drive it (CoursePageView.penController):
 * WhiteBoardView and its BoardType views implement it. Pages scroll vertically through virtual
 * pages of getVirtualHeight() pixels; clearCache() drops the page bitmaps of every live
 * controller (they are redrawn on demand).
 */
public abstract class PenController extends FrameLayout {
    /**
     * Weak keys let a controller whose destroy() was never called drop out once it is garbage
     * collected; the set is not thread-safe, so every access holds its lock.
     */
    private static final Set<PenController> LIVE = Collections.newSetFromMap(new WeakHashMap<PenController, Boolean>());

    public interface ScrollCallback {
        int clampScrollY(int x, int y);

        void onScrolled(int x, int y);
    }

    public PenController(Context context) {
        super(context);
        // A controller registers in the constructor, so it is in LIVE before it is attached or
        // shown.
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    public static void clearCache() {
        synchronized (LIVE) {
            for (PenController controller : LIVE) {
                // The release is posted rather than called, so it runs on the view's message
                // queue, not on the caller's thread.
                controller.post(controller::releasePageCache);
            }
        }
    }

    /**
     * Drops the cached page bitmaps; they are drawn again when next shown.
     */
    protected abstract void releasePageCache();

    public abstract void setBoardListener(MediaCallback listener);

    public abstract void setMeta(CwPageMetaMsg meta);

    public abstract void setBoardType(int type);

    public abstract void setDisplayMode(int mode);

    public abstract void applyBoard(CwPageStateMsg.DetailBoard detail);

    /**
     * Queues one pen event (stroke, erase or pointer) for drawing.
     */
    public abstract void onPenEvent(PenEvent event);

    /**
     * Queues synced history; it is drawn once the sync is done.
     */
    public abstract void onSyncPen(List<? extends PenEvent> events);

    /**
     * Removes every stroke and object from the board.
     */
    public abstract void clearPen();

    /**
     * Ends a sync started with onSyncPen; the queued history is drawn from then on.
     */
    public abstract void onSyncDone();

    public abstract void removeObject(int objId);

    /**
     * A subclass that overrides this has to call it, or the view stays in LIVE until it is
     * collected.
     */
    public void destroy() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    public abstract void setHandlePointOutOfBound(boolean enabled);

    public abstract void setCtrlPageIdx(int idx);

    public abstract int getCtrlPageIdx();

    public abstract int getBoardWidth();

    public abstract int getBoardHeight();

    public abstract int getCurPage();

    public abstract void setDrawBoardX(int x);

    /**
     * Lets the pen draw across the whole board width again.
     */
    public abstract void resetDrawBoard();

    public abstract void setVirtualHeight(int height);

    public abstract int getVirtualHeight();

    /**
     * Scrolls to a position in standard units (10800 per board height).
     */
    public abstract void seekTo(int stdY);

    /**
     * Scrolls to offset pixels into the given page.
     */
    public abstract void goToPage(int page, int offset);

    public abstract void setScrollCallback(ScrollCallback scrollCallback);

    /**
     * Touches on the board go to the listener (strokes, shapes, erasing).
     */
    public abstract void setOnTouchChanged(WhiteBoardView.TouchListener listener);

    /**
     * Stops (disableBoard) or resumes (enableBoard) drawing while the page is hidden.
     */
    public abstract void disableBoard();

    public abstract void enableBoard();

    /**
     * Offset of the synced position inside the current page, in standard units.
     */
    public abstract void setCtrlOffset(int offset);

    /**
     * Height of one page in standard units.
     */
    public abstract int getVirtStdHeight();

    public abstract ScrollHelper getScrollHelper();
}
