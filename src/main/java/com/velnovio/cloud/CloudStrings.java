/*
 * String ids of the drive feature exposed as constants. Field names mix camelCase and the
 * resource's own snake_case, and a field name does not always match its resource.
 */
package com.velnovio.cloud;

public final class CloudStrings {

    public static final int add_file_title = R.string.add_file_title;
    public static final int confirm = R.string.confirm;
    public static final int delete_confirm = R.string.delete_confirm;
    public static final int delete_dialog_message = R.string.delete_dialog_message;
    public static final int delete_dialog_title = R.string.delete_dialog_title;
    public static final int dir_name_hint = R.string.dir_name_hint;
    public static final int driverExplainTitle = R.string.driver_explain_title;
    public static final int emptyFolder = R.string.empty_folder;
    public static final int emptyFolderFormat = R.string.empty_folder_format;
    public static final int fileEmpty = R.string.file_empty;
    public static final int fileNameTooLong = R.string.file_name_too_long;
    public static final int file_name_hint = R.string.file_name_hint;
    public static final int moveSuccess = R.string.move_success;
    public static final int rename_title = R.string.rename_title;
    /**
     * rootDir, rootDirName and root_dir point to three separate strings (root_dir_title,
     * root_dir_name, root_dir), so changing one text leaves the others unchanged.
     */
    public static final int rootDir = R.string.root_dir_title;
    public static final int rootDirName = R.string.root_dir_name;
    public static final int root_dir = R.string.root_dir;
    public static final int selected_count_format = R.string.selected_count_format;
    /**
     * The str_ fields keep their resource names unchanged, prefix included.
     */
    public static final int str_cloud_root = R.string.str_cloud_root;
    public static final int str_course_need_storage = R.string.str_course_need_storage;
    public static final int str_course_need_storage_refuse = R.string.str_course_need_storage_refuse;
    public static final int str_go_settings = R.string.str_go_settings;
    public static final int toast_success = R.string.toast_success;
    /**
     * transferring and transforming are different strings despite their similar names.
     */
    public static final int transferring = R.string.transferring;
    public static final int transforming = R.string.transforming;
    public static final int unsupportedFile = R.string.unsupported_file;
    /**
     * CloudFileUploadNewActivity shows this one when none of the shared files could be read.
     */
    public static final int uploadFailed = R.string.upload_failed;
    public static final int uploadSuccess = R.string.upload_success;
    public static final int uploading = R.string.uploading;
    public static final int uploadingIndex = R.string.uploading_index;
}
