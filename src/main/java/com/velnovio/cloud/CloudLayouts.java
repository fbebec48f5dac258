/*
 * Layout ids of the drive screens, dialogs and list rows, exposed as constants. Many come in phone
 * and pad pairs, where the Pad field names a layout ending in _pad.
 */
package com.velnovio.cloud;

public final class CloudLayouts {

    public static final int cloudOpenFile = R.layout.cloud_open_file;
    /**
     * The large-screen form of the open-file screen. Unlike the pad pairs, its resource ends in
     * _tablet.
     */
    public static final int cloudOpenFileTablet = R.layout.cloud_open_file_tablet;
    public static final int cloudPreview = R.layout.cloud_preview;
    public static final int dialogUploadProgress = R.layout.dialog_upload_progress;
    public static final int dialog_add_dir = R.layout.dialog_add_dir;
    public static final int dialog_add_file = R.layout.dialog_add_file;
    public static final int dialog_base = R.layout.dialog_base;
    public static final int fragmentHomeCloudDriver = R.layout.fragment_home_cloud_driver;
    public static final int fragmentSelectMoveDir = R.layout.fragment_select_move_dir;
    public static final int fragmentSelectMoveDirPad = R.layout.fragment_select_move_dir_pad;
    /**
     * itemCloudFile and item_cloud_file below are different layouts (item_cloud_file_row and
     * item_cloud_file). Choose by the resource a field names, not by how alike the field names
     * look.
     */
    public static final int itemCloudFile = R.layout.item_cloud_file_row;
    public static final int itemCloudFilePad = R.layout.item_cloud_file_row_pad;
    public static final int itemCloudFolder = R.layout.item_cloud_folder;
    public static final int itemCloudFolderPad = R.layout.item_cloud_folder_pad;
    public static final int itemCloudPlaceholder = R.layout.item_cloud_placeholder;
    public static final int itemCloudPlaceholderPad = R.layout.item_cloud_placeholder_pad;
    /**
     * Each of these layouts has an _active twin. The two are separate resources, so an edit to one
     * does not reach the other.
     */
    public static final int item_cloud_dir = R.layout.item_cloud_dir;
    public static final int item_cloud_dir_active = R.layout.item_cloud_dir_active;
    public static final int item_cloud_file = R.layout.item_cloud_file;
    public static final int item_cloud_file_active = R.layout.item_cloud_file_active;
    public static final int item_cloud_select = R.layout.item_cloud_select;
    public static final int item_cloud_select_active = R.layout.item_cloud_select_active;
    public static final int item_cloud_title = R.layout.item_cloud_title;
    public static final int layout_paper_entry = R.layout.layout_paper_entry;
    public static final int layout_paper_entry_active = R.layout.layout_paper_entry_active;
    public static final int search_header = R.layout.search_header;
}
