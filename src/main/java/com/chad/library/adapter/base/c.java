/*
 * Draws solid dividers around RecyclerView items and reserves matching space for grid and linear
 * lists. Four predicates, o, l, m and n, decide for each item whether its top, bottom, left or
 * right edge gets a band of thickness d. getItemOffsets and the drawing loops both use them,
 * passing a column count of span count, 1 (vertical) or 0 (horizontal). onDraw dispatches by
 * layout manager, and k, d, f and j paint the bands with Paint c from p.
 */
package com.chad.library.adapter.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class c extends RecyclerView.ItemDecoration {
    /**
     * Always 0, so h makes the predicates take their horizontal branch.
     */
    private final int b;
    private final int a;
    /**
     * Divider thickness, used both as offset and as band width, so bands fill the reserved gaps.
     */
    private int d;
    private Paint c;
    private String g;
    /**
     * When true, outer edges also get dividers: first-row top, first-column left, every right and
     * last-row bottom.
     */
    private boolean e;
    /**
     * When true, drawing treats the first attached child apart and indexes the rest from i - 1.
     */
    private boolean f;

    public c() {
        this.a = 1;
        this.b = 0;
        this.d = 1;
        this.e = false;
        this.f = false;
        g = "#eeeeee";
        p(g);
    }

    /**
     * Bottom band below the bottom margin, widened by d on each side; bottom 100, margin 0, d 1
     * gives y 100 to 101.
     */
    private void d(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int top = view.getBottom() + layoutParams.bottomMargin + d;
        canvas.drawRect(view.getLeft() - layoutParams.leftMargin - d, top - d,
                view.getRight() + layoutParams.rightMargin + d, top,
                c);
    }

    private void e(Canvas canvas, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        // Attached children only; the loop index stands in for position.
        final int childCount = layoutManager.getChildCount();
        View view;
        for (int i = 0; i < childCount; i++) {
            view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position;
            // Child 0 gets a bottom band (all four if e) and skips the predicates, so child 1
            // counts as position 0.
            if (f) {
                if (i == 0) {
                    if (e) {
                        k(canvas, view, layoutParams);
                        f(canvas, view, layoutParams);
                        j(canvas, view, layoutParams);
                    }
                    d(canvas, view, layoutParams);
                    continue;
                } else {
                    position = i - 1;
                }
            } else {
                position = i;
            }

            if (o(position, spanCount, childCount)) {
                k(canvas, view, layoutParams);
            }

            if (l(position, spanCount, childCount)) {
                d(canvas, view, layoutParams);
            }

            if (m(position, spanCount, childCount)) {
                f(canvas, view, layoutParams);
            }

            if (n(position, spanCount, childCount)) {
                j(canvas, view, layoutParams);
            }
        }
    }

    /**
     * Left band, d wide, ending at the left margin and spanning the height plus vertical margins.
     */
    private void f(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int top = view.getTop() - layoutParams.topMargin;
        int right = view.getLeft() - layoutParams.leftMargin - d;
        canvas.drawRect(right, top, right + d, view.getBottom() + layoutParams.bottomMargin, c);
    }

    private void g(Canvas canvas, RecyclerView parent) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int orientation = layoutManager.getOrientation();
        final int childCount = layoutManager.getChildCount();
        if (orientation == LinearLayoutManager.VERTICAL) {
            i(childCount, canvas, parent);
        } else {
            h(childCount, canvas, parent);
        }
    }

    /**
     * Column count 0: top, bottom and left follow e (left only at position 0), and n is always
     * true, so each item gets a right band.
     */
    private void h(int childCount, Canvas canvas, RecyclerView parent) {
        View child;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position;
            if (f) {
                if (i == 0) {
                    if (e) {
                        k(canvas, child, layoutParams);
                        f(canvas, child, layoutParams);
                        j(canvas, child, layoutParams);
                    }
                    d(canvas, child, layoutParams);
                    continue;
                } else {
                    position = i - 1;
                }
            } else {
                position = i;
            }

            if (o(position, b, childCount)) {
                k(canvas, child, layoutParams);
            }

            if (l(position, b, childCount)) {
                d(canvas, child, layoutParams);
            }

            if (m(position, b, childCount)) {
                f(canvas, child, layoutParams);
            }

            if (n(position, b, childCount)) {
                j(canvas, child, layoutParams);
            }
        }
    }

    /**
     * Column count 1: each item is a row, so l bands every item but the last (the last too if e),
     * and n gives no right band unless e.
     */
    private void i(int childCount, Canvas canvas, RecyclerView parent) {
        View child;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

            int position;
            if (f) {
                if (i == 0) {
                    if (e) {
                        k(canvas, child, layoutParams);
                        f(canvas, child, layoutParams);
                        j(canvas, child, layoutParams);
                    }
                    d(canvas, child, layoutParams);
                    continue;
                } else {
                    position = i - 1;
                }
            } else {
                position = i;
            }

            if (o(position, LinearLayoutManager.VERTICAL, childCount)) {
                k(canvas, child, layoutParams);
            }

            if (l(position, LinearLayoutManager.VERTICAL, childCount)) {
                d(canvas, child, layoutParams);
            }

            if (m(position, LinearLayoutManager.VERTICAL, childCount)) {
                f(canvas, child, layoutParams);
            }

            if (n(position, LinearLayoutManager.VERTICAL, childCount)) {
                j(canvas, child, layoutParams);
            }
        }
    }

    /**
     * Right band, d wide, starting at the right margin.
     */
    private void j(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int top = view.getTop() - layoutParams.topMargin;
        int left = view.getRight() + layoutParams.rightMargin + d;
        canvas.drawRect(left - d, top, left, view.getBottom() + layoutParams.bottomMargin, c);
    }

    /**
     * Top band above the top margin, widened by d on each side so the corners are filled.
     */
    private void k(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int top = view.getTop() - layoutParams.topMargin - d;
        canvas.drawRect(
                view.getLeft() - layoutParams.leftMargin - d,
                top,
                view.getRight() + layoutParams.rightMargin + d,
                top + d,
                c);
    }

    /**
     * Bottom divider. With 3 columns and 7 items there are 3 rows: positions 0 to 5 return true,
     * position 6 only if e.
     */
    private boolean l(int position, int orientation, int childCount) {
        if (orientation == 0 /*horizontal*/) {
            return this.e;
        } else {
            //位置从零开始，这里从一开始
            //position加1
            position++;
            // Ceiling division: this item's 1-based row; the next line gives the row count the
            // same way.
            int rows = position / orientation + ((position % orientation) > 0 ? 1 : 0);
            final int rowss = childCount / orientation + ((childCount % orientation == 0 ? 0 : 1));
            if (this.e && (rows == rowss)) {
                return true;
            }

            if (childCount > orientation && rows != rowss) {
                return true;
            }
        }

        return false;
    }

    /**
     * Left divider, only with e: horizontal position 0, every item at 1 column, else the first
     * column (positions 0, 3, 6 at 3 columns).
     */
    private boolean m(int position, int orientation, int childCount) {
        if (orientation == 0 /*horizontal*/) {
            return this.e && position == 0;
        } else {
            if (this.e && orientation == 1) {
                return true;
            }
            return this.e && ((position + 1) % orientation == 1);
        }
    }

    /**
     * Right divider: always with e or when horizontal; otherwise all but the last column, so
     * positions 2 and 5 at 3 columns, and every item at 1 column, get none.
     */
    private boolean n(int position, int orientation, int childCount) {
        if (this.e) {
            return true;
        }

        if (orientation == 0 /*horizontal*/) {
            return true;
        } else {
            return (position + 1) % orientation != 0;
        }
    }

    /**
     * Top divider, only with e: every horizontal item, else the first row.
     */
    private boolean o(int position, int orientation, int childCount) {
        if (orientation == 0 /*horizontal*/) {
            return this.e;
        } else {
            //位置从零开始，这里从一开始
            //position加1
            position++;
            int rows = position / orientation + ((position % orientation) > 0 ? 1 : 0);
            return this.e && (rows == 1);
        }
    }

    /**
     * Uses the adapter position and item count, while the drawing loops use child index and
     * attached count.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Throws NullPointerException without an adapter.
        int count = Objects.requireNonNull(parent.getAdapter()).getItemCount();
        int position = parent.getChildAdapterPosition(view);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Span count for grids, 1 for vertical lists, 0 for horizontal lists or other managers.
        int orientation = 0;
        if (layoutManager instanceof GridLayoutManager) {
            orientation = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == 1) {
                orientation = 1;
            } else {
                orientation = 0;
            }
        }

        // left, top, right, bottom
        outRect.set(
                m(position, orientation, count) ? d : 0,
                o(position, orientation, count) ? d : 0,
                n(position, orientation, count) ? d : 0,
                l(position, orientation, count) ? d : 0);
    }

    /**
     * GridLayoutManager is tested first since it extends LinearLayoutManager; other managers get
     * no dividers.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            e(canvas, parent);
        } else if (layoutManager instanceof LinearLayoutManager) {
            g(canvas, parent);
        }
    }

    /**
     * Builds a new fill Paint in the given color and returns this for chaining; Color.parseColor
     * throws IllegalArgumentException on an unknown color, after g is already set.
     */
    public c p(String hex) {
        this.g = hex;
        this.c = new Paint();
        this.c.setAntiAlias(true);
        this.c.setStyle(Paint.Style.FILL);
        this.c.setColor(Color.parseColor(hex));
        return this;
    }
}
