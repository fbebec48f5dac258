/*
 * Drawable resource ids under readable names: countdown images, share and toast icons,
 * per-file-type icons and loading result marks. The fields are individual ints, not arrays, so
 * code that chooses an image by number must map the number to the field itself.
 */
package com.base.common;

public final class DrawableIds {

    public static final int countdownIndicator = R.drawable.countdown_indicator;
    public static final int defaultThumb = R.drawable.share_default_thumb;
    /**
     * Front digit images for 0 through 9, one field per digit; digitFront7 is the image for 7.
     */
    public static final int digitFront0 = R.drawable.digit_front_0;
    public static final int digitFront1 = R.drawable.digit_front_1;
    public static final int digitFront2 = R.drawable.digit_front_2;
    public static final int digitFront3 = R.drawable.digit_front_3;
    public static final int digitFront4 = R.drawable.digit_front_4;
    public static final int digitFront5 = R.drawable.digit_front_5;
    public static final int digitFront6 = R.drawable.digit_front_6;
    public static final int digitFront7 = R.drawable.digit_front_7;
    public static final int digitFront8 = R.drawable.digit_front_8;
    public static final int digitFront9 = R.drawable.digit_front_9;
    /**
     * Back digit images follow the same order, so digit d has a front and back pair, for example
     * digitFront3 with digitBack3.
     */
    public static final int digitBack0 = R.drawable.digit_back_0;
    public static final int digitBack1 = R.drawable.digit_back_1;
    public static final int digitBack2 = R.drawable.digit_back_2;
    public static final int digitBack3 = R.drawable.digit_back_3;
    public static final int digitBack4 = R.drawable.digit_back_4;
    public static final int digitBack5 = R.drawable.digit_back_5;
    public static final int digitBack6 = R.drawable.digit_back_6;
    public static final int digitBack7 = R.drawable.digit_back_7;
    public static final int digitBack8 = R.drawable.digit_back_8;
    public static final int digitBack9 = R.drawable.digit_back_9;
    /**
     * File type icons; ic_file_other is the one named for types outside this list.
     */
    public static final int ic_file_bs = R.drawable.ic_file_bs;
    public static final int ic_file_pdf = R.drawable.ic_file_pdf;
    public static final int ic_file_word = R.drawable.ic_file_word;
    public static final int ic_file_ppt = R.drawable.ic_file_ppt;
    public static final int ic_file_audio = R.drawable.ic_file_audio;
    public static final int ic_file_video = R.drawable.ic_file_video;
    public static final int ic_file_html = R.drawable.ic_file_html;
    public static final int ic_file_image = R.drawable.ic_file_image;
    public static final int ic_file_cp = R.drawable.ic_file_cp;
    public static final int ic_file_other = R.drawable.ic_file_other;
    /**
     * Icons for the success and warning toasts.
     */
    public static final int ic_toast_success = R.drawable.ic_toast_success;
    public static final int ic_toast_warning = R.drawable.ic_toast_warning;
    /**
     * Loading success and failure images; StringIds has matching default texts.
     */
    public static final int iconSuccess = R.drawable.loading_success;
    public static final int iconFailure = R.drawable.loading_failure;
}
