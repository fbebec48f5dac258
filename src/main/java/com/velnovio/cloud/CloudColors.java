/*
 * Color resource ids exposed as constants. trans_failed and transferFailed are separate resources,
 * and so are trans_running and transferring.
 */
package com.velnovio.cloud;

public final class CloudColors {

    public static final int highlight = R.color.highlight;
    public static final int homeStatusBar = R.color.home_status_bar;
    public static final int trans_failed = R.color.trans_failed;
    public static final int trans_running = R.color.trans_running;
    public static final int transferFailed = R.color.transfer_failed;
    public static final int transferring = R.color.transferring;
}
