/*
 * Gathers the base module's layout resource ids under readable names, so other code does not reach
 * into R directly.
 */
package com.base.common;

public final class BaseLayouts {

    public static final int activityLayout = R.layout.activity_single_fragment;
    public static final int countdownView = R.layout.view_countdown;
    /**
     * This is BaseFragment's default frame, where it looks up ViewIds.dialogBaseTitle and
     * dialogBaseContent.
     */
    public static final int dialogBase = R.layout.dialog_base;
    public static final int dialogMessage = R.layout.dialog_message;
    public static final int dialogMessageAlt = R.layout.dialog_message_alt;
    public static final int fragmentPdfPreview = R.layout.fragment_pdf_preview;
    public static final int frameworkLayoutResWebViewFragment = R.layout.fragment_base_web_view;
    public static final int loadingDialog = R.layout.dialog_loading;
    public static final int refreshHeader = R.layout.view_lottie_refresh_header;
    /**
     * Two toast layouts: text only, or icon with text.
     */
    public static final int toast_text = R.layout.toast_text;
    public static final int toast_with_icon = R.layout.toast_with_icon;
}
