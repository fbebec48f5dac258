/*
 * View id resources under readable names, used to find views in the base layouts.
 */
package com.base.common;

public final class ViewIds {

    public static final int fragmentContainer = R.id.fragment_container;
    public static final int icon = R.id.icon;
    public static final int message = R.id.message;
    /**
     * Ids of the web page frame: the view, the titles, the back button and the title bar.
     */
    public static final int webView = R.id.web_view;
    public static final int titleView = R.id.web_title;
    public static final int leftTitleView = R.id.web_left_title;
    public static final int backButton = R.id.web_back;
    public static final int titleContainer = R.id.web_title_container;
    /**
     * The four countdown digit slots, minutes then seconds, tens before units; 7:05 shows 0, 7, 0,
     * 5.
     */
    public static final int countdownMinuteTens = R.id.countdown_minute_tens;
    public static final int countdownMinuteUnits = R.id.countdown_minute_units;
    public static final int countdownSecondTens = R.id.countdown_second_tens;
    public static final int countdownSecondUnits = R.id.countdown_second_units;
    /**
     * BaseFragment looks up these two in its frame: the title text, and the slot that receives
     * createView's view.
     */
    public static final int dialogBaseTitle = R.id.title_text;
    public static final int dialogBaseContent = R.id.content;
    /**
     * Message dialog parts; the divider is named for the cancel button.
     */
    public static final int dialogTitle = R.id.dialog_title;
    public static final int dialogSubtitle = R.id.dialog_subtitle;
    public static final int dialogConfirm = R.id.dialog_confirm;
    public static final int dialogCancel = R.id.dialog_cancel;
    public static final int dialogCancelDivider = R.id.dialog_cancel_divider;
    public static final int refreshAnimation = R.id.refresh_animation;
    public static final int toast_icon = R.id.toast_icon;
    public static final int toast_message = R.id.toast_message;
    /**
     * PDF preview parts: loading indicator, thumbnail and page container.
     */
    public static final int loadingView = R.id.pdf_loading;
    public static final int thumbnailImage = R.id.pdf_thumbnail;
    public static final int pageContainer = R.id.pdf_page_container;
}
