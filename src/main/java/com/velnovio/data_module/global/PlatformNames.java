/*
 * Maps a numeric platform code to a display name: codes 1 to 7 cover desktop, mobile, tablet and
 * web, and any other code yields an empty string.
 */
package com.velnovio.data_module.global;

public class PlatformNames {
    public static String platformName(int platformType) {
        switch (platformType) {
            case 1:
                return "Windows";
            case 2:
                return "Mac";
            case 3:
                return "iOS";
            case 4:
                return "iOS-iPad";
            case 5:
                return "Android";
            case 6:
                return "Android-pad";
            case 7:
                return "WEB";
            default:
                return "";
        }
    }

}
