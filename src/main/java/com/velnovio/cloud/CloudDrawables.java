/*
 * Drawable ids of the drive screens exposed as constants. Most field names drop the resource's
 * cloud_ prefix.
 */
package com.velnovio.cloud;

public final class CloudDrawables {

    public static final int ic_folder = R.drawable.cloud_ic_folder;
    public static final int ic_folder_locked = R.drawable.cloud_ic_folder_locked;
    public static final int ic_trans_failed = R.drawable.cloud_ic_trans_failed;
    public static final int uploadFailedIcon = R.drawable.cloud_upload_failed_icon;
    public static final int uploadSuccessIcon = R.drawable.cloud_upload_success_icon;
}
