/*
 * Radio button that paints a numeric badge over itself, either at the right edge of its top icon
 * or at the end of its centered label. setCount turns the count into badge text, and refreshBadge
 * measures that text and requests a redraw. onDraw lets CenteredCompoundButton center the content
 * first, then uses drawBadgeWithIcon when a top drawable was captured at init and
 * drawBadgeWithText otherwise. Both draw a circle for one character and a round-ended pill for
 * longer text, then the text, placed by the private gravity field and offsetX and offsetY. The
 * constructors run initDrawables twice to set up the paints.
 */
package com.velnovio.proxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A button that draws a count badge (a circle or round rectangle with text)
 * beside its top compound drawable or beside its text.
 *
 * Note: You can also use the attributes as same as TextView.
 */
public class BadgeRadioButton extends CenteredCompoundButton {

    /**
     * used for drawing text.
     */
    private Paint textPaint;

    /**
     * used for drawing circular/round rectangle text background.
     */
    private Paint bgPaint;

    /**
     * the rectangle size which draw the round rectangle, auto change.
     */
    private RectF badgeRect;

    /**
     * the badge text derived from the count.
     */
    private String badgeText;

    /**
     * the compound drawables captured at init.
     */
    private Drawable[] compoundDrawablesCache;

    /**
     * the font size of the text.
     * default: 10dp
     */
    private float textSize;

    /**
     * the padding around the text.
     * default: 4dp
     */
    private int badgePadding;

    /**
     * height of the badge text (font ascent plus descent).
     */
    private float textWidth;

    /**
     * measured width of the badge text.
     */
    private float textHeightValue;

    /**
     * the top compound drawable.
     */
    private Drawable icon;

    /**
     * the location of text,decide by here.
     * default:gravity center
     */
    private int gravity = Gravity.CENTER;

    /**
     * true:show text's shadow
     * false:hide
     * default:true
     */
    private boolean showBadge;

    /**
     * the background color of text.
     * default:RED
     */
    private int bgColor;

    /**
     * the text color of text.
     * default:WHITE
     */
    private int textColor;

    /**
     * Added to the badge x only for center placement; LEFT and RIGHT pin the badge to the view
     * edges and ignore it.
     */
    private int offsetX;

    /**
     * Added to every badge y; onDraw may raise it so the badge top stays inside the view, and it
     * never lowers it.
     */
    private int offsetY;

    /**
     * Last count passed to setCount; drawing relies on badgeText, not on this value.
     */
    private int count;
    private boolean showOverflowDigits;

    /**
     * CenteredCompoundButton's constructor already reaches initDrawables through virtual dispatch,
     * before this class's field initializers run; calling it again here rebuilds the paints and
     * rect after gravity has been reset to CENTER.
     */
    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    /**
     * A top compound drawable sits horizontally centered, so (getWidth() + icon width) / 2 is the
     * icon's right edge: width 120 and a 48 px icon give 84, since the icon spans 36 to 84. The
     * sum is divided as ints, so odd totals round down.
     */
    private void drawBadgeWithIcon(Canvas canvas) {
        if (badgeText.length() <= 1) {
            // Only CENTER, RIGHT and LEFT draw a circle; any other gravity leaves a single
            // character without a background.
            if (gravity == Gravity.CENTER) {
                canvas.drawCircle(
                        (getWidth() + icon.getIntrinsicWidth()) / 2 + offsetX, offsetY + textWidth / 2,
                        textWidth / 2 + badgePadding,
                        bgPaint);
            } else if (gravity == Gravity.RIGHT) {
                // The center sits half the text width plus padding in from the right edge, so the
                // circle touches that edge when the text width equals the text height.
                canvas.drawCircle(
                        getWidth() - textHeightValue / 2 - badgePadding, offsetY + textWidth / 2,
                        textWidth / 2 + badgePadding,
                        bgPaint);
            } else if (gravity == Gravity.LEFT) {
                canvas.drawCircle(
                        textHeightValue / 2 + badgePadding, offsetY + textWidth / 2,
                        textWidth / 2 + badgePadding,
                        bgPaint);
            }
        } else {
            // The pill is centered on the icon's right edge: its width is the text width plus
            // twice the padding, and its height is the text height plus twice the padding,
            // starting one padding above offsetY.
            badgeRect.left =
                    (getWidth() + icon.getIntrinsicWidth()) / 2 - textHeightValue / 2 - badgePadding + offsetX;
            badgeRect.right =
                    (getWidth() + icon.getIntrinsicWidth()) / 2 + textHeightValue / 2 + badgePadding + offsetX;
            badgeRect.top = -badgePadding + offsetY;
            badgeRect.bottom = textWidth + badgePadding + offsetY;

            // RIGHT and LEFT keep the vertical extent but pin the pill to the view's right or left
            // edge, dropping offsetX.
            if (gravity == Gravity.RIGHT) {
                badgeRect.left = getWidth() - textHeightValue - badgePadding * 2;
                badgeRect.right = getWidth();
            } else if (gravity == Gravity.LEFT) {
                badgeRect.left = 0;
                badgeRect.right = textHeightValue + badgePadding * 2;
            }

            // The corner radius equals half the pill's height, so both ends are fully round.
            canvas.drawRoundRect(badgeRect, textWidth / 2 + badgePadding, textWidth / 2 + badgePadding, bgPaint);
        }

        // The baseline is the text height plus offsetY, the bottom of the text box whose top is
        // offsetY; default covers CENTER and any other gravity.
        switch (gravity) {
            case Gravity.RIGHT:
                // Centers the text in the RIGHT circle and places it one padding inside the left
                // edge of the RIGHT pill.
                canvas.drawText(badgeText, getWidth() - textHeightValue - badgePadding, textWidth + offsetY, textPaint);
                break;
            case Gravity.LEFT:
                canvas.drawText(badgeText, badgePadding, textWidth + offsetY, textPaint);
                break;
            default:
                // Starts half the text width to the left of the anchor, which centers the text on
                // the icon's right edge.
                canvas.drawText(badgeText, (getWidth() + icon.getIntrinsicWidth()) / 2 - textHeightValue / 2 + offsetX,
                        textWidth + offsetY,
                        textPaint);
        }
    }

    /**
     * Same layout as drawBadgeWithIcon, but anchored at the end of the label instead of at the
     * icon.
     */
    private void drawBadgeWithText(Canvas canvas) {
        // This local is the label's measured width and shadows the field, which is read below as
        // this.textWidth, the badge text height. Width 200 and a 60 px label put the anchor at
        // 130, the right end of a centered label spanning 70 to 130.
        float textWidth = getPaint().measureText(getText().toString());

        if (badgeText.length() <= 1) {
            if (gravity == Gravity.CENTER) {
                canvas.drawCircle(
                        (getWidth() + textWidth) / 2 + offsetX, offsetY + this.textWidth / 2,
                        this.textWidth / 2 + badgePadding,
                        bgPaint);
            } else if (gravity == Gravity.RIGHT) {
                canvas.drawCircle(
                        getWidth() - textHeightValue / 2 - badgePadding, offsetY + this.textWidth / 2,
                        this.textWidth / 2 + badgePadding,
                        bgPaint);
            } else if (gravity == Gravity.LEFT) {
                canvas.drawCircle(
                        textHeightValue / 2 + badgePadding, offsetY + this.textWidth / 2,
                        this.textWidth / 2 + badgePadding,
                        bgPaint);
            }
        } else {
            badgeRect.left = (getWidth() + textWidth) / 2 - textHeightValue / 2 - badgePadding + offsetX;
            badgeRect.right = (getWidth() + textWidth) / 2 + textHeightValue / 2 + badgePadding + offsetX;
            badgeRect.top = -badgePadding + offsetY;
            badgeRect.bottom = this.textWidth + badgePadding + offsetY;

            if (gravity == Gravity.RIGHT) {
                badgeRect.left = getWidth() - textHeightValue - badgePadding * 2;
                badgeRect.right = getWidth();
            } else if (gravity == Gravity.LEFT) {
                badgeRect.left = 0;
                badgeRect.right = textHeightValue + badgePadding * 2;
            }

            canvas.drawRoundRect(badgeRect, this.textWidth / 2 + badgePadding, this.textWidth / 2 + badgePadding, bgPaint);
        }

        switch (gravity) {
            case Gravity.RIGHT:
                canvas.drawText(badgeText, getWidth() - textHeightValue - badgePadding, this.textWidth + offsetY, textPaint);
                break;
            case Gravity.LEFT:
                canvas.drawText(badgeText, badgePadding, this.textWidth + offsetY, textPaint);
                break;
            default:
                canvas.drawText(badgeText, (getWidth() + textWidth) / 2 - textHeightValue / 2 + offsetX,
                        this.textWidth + offsetY,
                        textPaint);
        }
    }

    /**
     * Measures only when there is badge text, but always invalidates so that a cleared badge
     * disappears on the next draw; returns this for chaining.
     */
    private BadgeRadioButton refreshBadge() {
        if (!TextUtils.isEmpty(badgeText)) {
            measureBadge();
        }
        invalidate();
        return this;
    }

    private void measureBadge() {
        // Ascent is negative and descent positive, so ascent -9.3 and descent 2.4 give 6.9; this
        // value is both the badge box height and the baseline offset.
        textWidth = Math.abs(textPaint.getFontMetrics().descent + textPaint.getFontMetrics().ascent);
        textHeightValue = textPaint.measureText(badgeText);
    }

    /**
     * The shadow offsets are fixed and only the blur radius follows the flag; a radius of 0
     * removes the shadow layer. The color is black at 0x33 alpha.
     */
    private void applyShadow(boolean applyShadow, Paint paint) {
        int shadowOffsetX = dpToPx(1);
        int shadowOffsetY = dpToPx(1.5f);

        paint.setShadowLayer(
                applyShadow ? dpToPx(2) : 0, shadowOffsetX, shadowOffsetY, 0x33000000);
    }

    @Override
    void initDrawables() {
        super.initDrawables();

        // Software layer, because shadow layers on non-text drawing such as the circle and the
        // round rectangle are supported only in the software rendering pipeline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textSize = dpToPx(10);
        badgePadding = dpToPx(4);
        showBadge = true;
        bgColor = Color.RED;
        textColor = Color.WHITE;
        offsetX = 0;
        offsetY = 0;
        textHeightValue = 0;
        textWidth = 0;
        // Created again on each call; the draw methods reuse this one rect instead of allocating
        // while drawing.
        badgeRect = new RectF(0, 0, 0, 0);

        //keep the top compound drawable
        Drawable[] drawables = compoundDrawablesCache = getCompoundDrawables();
        // icon is captured only here, so a top drawable set later is not picked up; with no top
        // drawable, the label-based layout is used.
        if (drawables[1] != null) icon = drawables[1];

        //init the paint
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setFakeBoldText(true);
        // SRC_IN keeps text pixels only where something is already drawn, so the text shows on top
        // of the badge background painted just before it.
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setDither(true);
        bgPaint.setColor(bgColor);
        // Applied once here and again in onDraw, so a changed showBadge takes effect on the next
        // draw.
        applyShadow(showBadge, bgPaint);
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 after
        // truncation.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Maps the count to badge text: 0 or a negative gives null (no badge), 7 gives 7, and 150
     * gives 99+ unless showOverflowDigits is true.
     */
    public BadgeRadioButton setCount(int count) {
        this.count = count;
        if (count <= 0) {
            badgeText = null;
        } else if (count > 99) {
            badgeText = showOverflowDigits ? String.valueOf(count) : "99+";
        } else if (count > 0 && count <= 99) {
            badgeText = String.valueOf(count);
        }

        return refreshBadge();
    }

    /**
     * Despite the name, this only switches the background shadow; the badge still draws whenever
     * badgeText is non-null.
     */
    public BadgeRadioButton setShowBadge(boolean show) {
        showBadge = show;
        return refreshBadge();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs CenteredCompoundButton.onDraw first, which updates getOffSize and translates the
        // canvas, so the badge is drawn in the same shifted coordinates as the content.
        super.onDraw(canvas);

        // Nothing is drawn when badgeText is null; whether a top icon was captured decides which
        // layout is used.
        if (icon != null && badgeText != null) {
            applyShadow(showBadge, bgPaint);
            float offSize = getOffSize();
            // With a top icon the shift is vertical, and the badge box top sits at offsetY minus
            // padding in the shifted canvas; raising offsetY to padding minus offSize keeps it at
            // or below the view's top. With padding 11 and offSize 5, offsetY becomes 6 and the
            // box top lands at -5, which is 0 after the 5 px shift.
            if (badgePadding > offSize && badgePadding - offSize > offsetY) offsetY = (int) (badgePadding - offSize);
            drawBadgeWithIcon(canvas);
        } else if (icon == null && badgeText != null) {
            applyShadow(showBadge, bgPaint);
            float offSize = getOffSize();
            // With no compound drawable, offSize is never set and stays 0, so offsetY rises to the
            // full padding.
            if (badgePadding > offSize && badgePadding - offSize > offsetY) offsetY = (int) (badgePadding - offSize);
            drawBadgeWithText(canvas);
        }
    }
}
