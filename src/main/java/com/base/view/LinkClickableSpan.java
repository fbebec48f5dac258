/*
 * Subclasses only implement onClick; the drawing of the link is fixed here.
 */
package com.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable link inside text: no underline, and the colour is left to the span set beside it.
 */
public abstract class LinkClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the paint keeps its current colour instead of taking the link
        // colour.
        ds.setUnderlineText(false);
    }
}
