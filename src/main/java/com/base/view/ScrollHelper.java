/*
 * Turns vertical drags and flings on a target view into scrollTo calls and reports each new
 * position to an optional listener. onTouch feeds a VelocityTracker, scrolls by the finger's
 * vertical change on moves, and on up starts an OverScroller fling when the speed exceeds the
 * system minimum. continueFling applies one fling step per call and invalidates the target, so the
 * owner must call it on each frame; stopFling halts a fling. Horizontal scroll is always set to 0,
 * and vertical scroll is kept from going below 0 but has no upper bound.
 */
package com.base.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import io.reactivex.functions.BiConsumer;

public class ScrollHelper {

    private View target;
    private int lastX, lastY, parentHeight, parentWidth;
    private int touchSlop;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private OverScroller scroller;
    /**
     * Receives (0, y) after each scroll; exceptions it throws are printed and not rethrown.
     */
    private BiConsumer<Integer, Integer> scrollListener;

    public ScrollHelper(View target, BiConsumer<Integer, Integer> scrollListener) {
        this.target = target;
        this.scrollListener = scrollListener;
        ViewConfiguration configuration = ViewConfiguration.get(target.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        this.scroller = new OverScroller(target.getContext());
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void dragScroll(int x, int y) {
        int offsetY = y - lastY;
        int old_x = target.getScrollX();
        int old_y = target.getScrollY();
        // Scrolling moves against the finger: scrollY 100 with the finger 30 px lower gives 70,
        // and anything below 0 is held at 0.
        float new_y = old_y - offsetY;
        if (new_y < 0) {
            new_y = 0;
        }
        target.scrollTo(0, (int) new_y);

        if (scrollListener != null) {
            try {
                scrollListener.accept(0, (int) new_y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void continueFling() {
        // Returns without effect once the fling has ended.
        if (scroller.computeScrollOffset()) {
            int curY = scroller.getCurrY();
            if (curY < 0) {
                curY = 0;
            }
            target.scrollTo(0, curY);
            if (scrollListener != null) {
                try {
                    scrollListener.accept(0, curY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The invalidate triggers another draw, which gives the owner the chance to call this
            // again.
            target.invalidate();
        }
    }

    public boolean onTouch(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Coordinates come from the first pointer and are relative to the view.
        final int x = (int) ev.getX(0);
        final int y = (int) ev.getY(0);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops a running fling so the finger takes over at the current
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                dragging = false;
                target.getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                if (target.getParent() != null) {
                    ViewGroup parent = (ViewGroup) target.getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                dragScroll(x, y);
                break;
            case MotionEvent.ACTION_UP: {
                // Units of 1000 give pixels per second. The velocity is negated because scrolling
                // runs opposite to the finger: an upward swipe at -2000 px/s flings scrollY upward
                // at +2000, and negative positions are clamped in continueFling.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, target.getScrollY(), 0, -(int) velocity, Integer.MIN_VALUE,
                            Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                }
                // The tracker is recycled after each gesture and a new one is obtained on the next
                // event.
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the first pointer lifts, continue from the second one
                if (ev.getActionIndex() == 0) {
                    if (ev.getPointerCount() > 1) {
                        lastX = (int) ev.getX(1);
                        lastY = (int) ev.getY(1);
                    }
                }

                // Returns before the update below so the second pointer's coordinates are kept for
                // the next move.
                return true;
            }
        }
        // Stored so the next move's delta is measured from this event.
        lastX = x;
        lastY = y;
        return true;
    }

    public void stopFling() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }
}
