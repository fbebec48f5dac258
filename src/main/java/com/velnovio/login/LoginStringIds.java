/*
 * One string resource id for each of the server choices zero, one and two, matching the 0, 1 or 2
 * that ServerSelector takes.
 */
package com.velnovio.login;

public final class LoginStringIds {

    public static final int serverZeroStringId = R.string.server_zero_selected;
    public static final int serverOneStringId = R.string.server_one_selected;
    public static final int serverTwoStringId = R.string.server_two_selected;
}
