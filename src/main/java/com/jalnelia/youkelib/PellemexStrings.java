/*
 * Re-exports string resource ids from the imported R class as int constants, so code in this
 * package can use them without importing that R. Each value is read from R when the class
 * initialises, so it always equals the id the build assigned. The class holds no state and no
 * methods.
 */
package com.jalnelia.youkelib;

import com.luck.picture.lib.R;

public final class PellemexStrings {

    /**
     * The numbered error ids are sorted as text, not as numbers, which is why error_message_1000
     * sits between 100 and 101.
     */
    public static final int error_message_100 = R.string.error_message_100;
    public static final int error_message_1000 = R.string.error_message_1000;
    public static final int error_message_101 = R.string.error_message_101;
    public static final int error_message_102 = R.string.error_message_102;
    public static final int error_message_103 = R.string.error_message_103;
    public static final int error_message_104 = R.string.error_message_104;
    public static final int error_message_105 = R.string.error_message_105;
    public static final int error_message_106 = R.string.error_message_106;
    public static final int error_message_107 = R.string.error_message_107;
    public static final int error_message_108 = R.string.error_message_108;
    public static final int error_message_109 = R.string.error_message_109;
    public static final int error_message_110 = R.string.error_message_110;
    public static final int error_message_900 = R.string.error_message_900;
    public static final int error_message_901 = R.string.error_message_901;
    public static final int error_message_902 = R.string.error_message_902;
    /**
     * These aliases use camel-case names while their resources are snake_case. For example,
     * interactiveFullFormat reads R.string.interactive_full_format, so search R by the snake_case
     * form.
     */
    public static final int interactiveFullFormat = R.string.interactive_full_format;
    public static final int mediaControlUnavailable = R.string.media_control_unavailable;
    public static final int praiseAllSent = R.string.praise_all_sent;
    public static final int stageCleared = R.string.stage_cleared;
    public static final int stageFullFormat = R.string.stage_full_format;
    public static final int stageShuffled = R.string.stage_shuffled;
    /**
     * Twelve consecutive status ids, 111 to 122, each a direct alias of the R.string entry with
     * the same number.
     */
    public static final int status_message_111 = R.string.status_message_111;
    public static final int status_message_112 = R.string.status_message_112;
    public static final int status_message_113 = R.string.status_message_113;
    public static final int status_message_114 = R.string.status_message_114;
    public static final int status_message_115 = R.string.status_message_115;
    public static final int status_message_116 = R.string.status_message_116;
    public static final int status_message_117 = R.string.status_message_117;
    public static final int status_message_118 = R.string.status_message_118;
    public static final int status_message_119 = R.string.status_message_119;
    public static final int status_message_120 = R.string.status_message_120;
    public static final int status_message_121 = R.string.status_message_121;
    public static final int status_message_122 = R.string.status_message_122;
}
