/*
 * Styleable ids of two custom views. Each int[] is the attribute set passed to
 * obtainStyledAttributes, and each int is an index into the returned TypedArray, for example
 * BallView_textSize with BallView.
 */
package com.base.common;

public final class StyleableIds {

    public static final int[] BallView = R.styleable.BallView;
    public static final int BallView_textColor = R.styleable.BallView_textColor;
    public static final int BallView_shadowColor = R.styleable.BallView_shadowColor;
    public static final int BallView_textSize = R.styleable.BallView_textSize;
    public static final int[] CountDownSwitchView = R.styleable.CountDownSwitchView;
    public static final int CountDownSwitchView_curSecond = R.styleable.CountDownSwitchView_curSecond;
    public static final int CountDownSwitchView_digitWidth = R.styleable.CountDownSwitchView_digitWidth;
    public static final int CountDownSwitchView_digitHeight = R.styleable.CountDownSwitchView_digitHeight;
}
