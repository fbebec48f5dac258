// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The controller's time bar (exo_progress): a line played up to the position, with a scrubber a person drags. As the
 * library's, it takes no touch while the duration is unknown; a drag tells the scrub listeners where it starts, moves
 * and stops (the player view seeks there).
 */
public class DefaultTimeBar extends View {
    /** Told of a drag along the bar, with the position under the finger. */
    public interface OnScrubListener {
        void onScrubStart(DefaultTimeBar timeBar, long position);

        void onScrubMove(DefaultTimeBar timeBar, long position);

        void onScrubStop(DefaultTimeBar timeBar, long position, boolean canceled);
    }

    private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int scrubberRadius;
    private long duration;
    private long position;
    private long scrubPosition;
    private boolean scrubbing;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    /**
     * The attrs go only to View; the library reads the bar height, scrubber sizes and colours from
     * them, while this stub fixes them.
     */
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrubberRadius = Math.round(6 * context.getResources().getDisplayMetrics().density);
    }

    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    /** The media's length in ms; 0 or less (not known) and the bar can't be dragged. */
    public void setDuration(long duration) {
        this.duration = duration;
        if (scrubbing && duration <= 0) stopScrub(true);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : Math.round(26 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Touch only: the library's bar also scrubs with the left and right D-pad keys when it has
     * focus, which this stub doesn't.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                scrubPosition = positionAt(event.getX());
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                for (OnScrubListener listener : listeners) listener.onScrubStart(this, scrubPosition);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrubbing) return false;
                scrubPosition = positionAt(event.getX());
                for (OnScrubListener listener : listeners) listener.onScrubMove(this, scrubPosition);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!scrubbing) return false;
                scrubPosition = positionAt(event.getX());
                stopScrub(event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                return true;
            default:
                return scrubbing;
        }
    }

    private void stopScrub(boolean canceled) {
        scrubbing = false;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        for (OnScrubListener listener : listeners) listener.onScrubStop(this, scrubPosition, canceled);
        invalidate();
    }

    /** The position under x: the bar runs between the scrubber's radius from each end. */
    private long positionAt(float x) {
        float width = getWidth() - 2f * scrubberRadius;
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - scrubberRadius) / width));
        return (long) (fraction * duration);
    }

    /**
     * Draws fixed colours and sizes, with no buffered part and no ad markers, unlike the library's
     * bar.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, left = scrubberRadius, right = getWidth() - scrubberRadius;
        long shown = scrubbing ? scrubPosition : position;
        float at = duration <= 0 ? left : left + (right - left) * Math.max(0, Math.min(1, shown / (float) duration));
        paint.setStrokeWidth(scrubberRadius / 2f);
        paint.setColor(0x66999999);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(0xFF3399FF);
        canvas.drawLine(left, y, at, y, paint);
        if (duration > 0) canvas.drawCircle(at, y, scrubberRadius, paint);
    }
}
