/*
 * String resource ids under readable names: dialog buttons, classroom audio state, loading
 * results, file errors, the item picker's texts and share failures.
 */
package com.base.common;

public final class StringIds {

    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int classroomAudioOn = R.string.classroom_audio_on;
    public static final int classroomAudioOff = R.string.classroom_audio_off;
    /**
     * Default texts for the loading success and failure results.
     */
    public static final int defaultSuccess = R.string.loading_default_success;
    public static final int defaultFailure = R.string.loading_default_failure;
    /**
     * Messages for a file that is disabled, unavailable or of an unsupported type.
     */
    public static final int file_disabled = R.string.file_disabled;
    public static final int file_status_unavailable = R.string.file_status_unavailable;
    public static final int file_type_not_supported = R.string.file_type_not_supported;
    public static final int pdfOpenFailed = R.string.cannot_open_pdf;
    public static final int selectItemTitle = R.string.select_item_title;
    public static final int selectItemHint = R.string.select_item_hint;
    public static final int selectItemToast = R.string.select_item_toast;
    /**
     * Shown when a share has no link or a needed app is missing.
     */
    public static final int shareLinkEmpty = R.string.share_link_empty;
    public static final int wechatNotInstalled = R.string.wechat_not_installed;
}
