/*
 * More drive drawable ids. Its transferFailed is a different resource from
 * CloudDrawables.ic_trans_failed.
 */
package com.velnovio.cloud;

public final class CloudImageIds {

    public static final int editableMark = R.drawable.cloud_editable_mark;
    public static final int folderEditable = R.drawable.cloud_folder_editable;
    public static final int folderReadOnly = R.drawable.cloud_folder_read_only;
    public static final int transferFailed = R.drawable.cloud_transfer_failed;
}
