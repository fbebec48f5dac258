/*
 * Moves a view with the finger inside its parent's bounds, using raw screen coordinates.
 * handleTouch records the start point and the parent size on down and, on each move, checks
 * whether the step exceeds the slop; then moveView shifts the view by the change since the last
 * event and clamps it. The return value tells the caller whether this event counted as a drag.
 */
package com.base.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.CommonDimenIds;

public class DragHelper {

    private View target;
    private int lastX, lastY, parentHeight, parentWidth;
    private int touchSlop;
    private boolean dragging;

    public DragHelper(View target) {
        this.target = target;
        // The slop is the titleBarHeight dimension, not the system touch slop.
        touchSlop = target.getContext().getResources().getDimensionPixelSize(CommonDimenIds.titleBarHeight);
    }

    private void moveView(int x, int y) {
        // Clamp example: parent 1000 px wide, view 200 px wide at x 750, finger moves 100 px
        // right, so the new x of 850 is cut back to 800.
        int offsetX = x - lastX;
        int offsetY = y - lastY;
        float new_x = target.getX() + offsetX;
        float new_y = target.getY() + offsetY;
        if (new_x < 0) {
            new_x = 0;
        } else if (new_x > parentWidth - target.getWidth()) {
            new_x = parentWidth - target.getWidth();
        }
        if (new_y < 0) {
            new_y = 0;
        } else if (new_y + target.getHeight() > parentHeight) {
            new_y = parentHeight - target.getHeight();
        }
        target.setX(new_x);
        target.setY(new_y);
        lastX = x;
        lastY = y;
    }

    public boolean handleTouch(MotionEvent ev) {
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        // Masking strips the pointer index so multi-touch actions compare against the plain action
        // codes.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                target.bringToFront();
                target.setPressed(true);
                dragging = false;
                // Stops ancestors from taking over the gesture so the move events keep arriving
                // here.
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
            case MotionEvent.ACTION_MOVE: {
                if(parentHeight<=0 || parentWidth<=0){
                    dragging = false;
                }else {
                    // Distance is measured from the previous event, not from the down point,
                    // because moveView updates lastX and lastY every time; with a 40 px slop a 30
                    // px step is not a drag even after many such steps.
                    int dx = x - lastX;
                    int dy = y - lastY;
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    if (distance <= touchSlop) {
                        dragging = false;
                    } else {
                        dragging = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    target.setPressed(false);
                }
                break;
        }

        // Runs for every action, including down with zero offset and moves below the slop, so the
        // view follows the finger even when false is returned.
        moveView(x, y);
        if (dragging ) {
            return true;
        } else {
            return false;
        }
    }
}
