package com.velnovio.data_module.enitiy

import android.text.TextUtils
import java.util.HashMap

open class CloudDiverFile(var item_type: Int = 2,
                      var file_id: Int = DEFAULT_FILE_ID,
                      var file_url: String = "",
                      var file_md5: String = "",
                      var file_size: Int = 0,
                      var file_create_time: Int = 0,
                      var file_upload_status: Int = 0,
                      var trans_url: String = "",
                      var trans_status: Int = 0,
                      var trans_zip_md5: String = "",
                      var trans_zip_url: String = "",
                      var trans_result_code: Int = 0,
                      var trans_result_msg: String = "",
                      var dir_id: Int = 0,
                      var resource_type: Int = 0,
                      var file_type: String = "",
                      var file_name: String = "",
                      var perm_create: Int = 0,
                      var perm_download: Int = 0,
                      var perm_rename: Int = 0,
                      var perm_delete: Int = 0,
                      var perm_move: Int = 0,
                      var dir_name: String = "",
                      var parent_dir_id: Int = 0,
                      var root_dir_id: Int = 0,
                      var create_time: String = "",
                      var have_child_dir: Boolean = false,
                      var selected: Boolean = false,
                      var file_path: String = "",
                      var parent_dir_name: String = "",
                      var parent_root_dir_id: Int = 0,
                      var parent_create_time: String = "",
                      var parent_have_child_dir: Boolean = false,
                      var parent_perm_create: Int = 0,
                      var parent_perm_download: Int = 0,
                      var parent_perm_rename: Int = 0,
                      var parent_perm_delete: Int = 0,
                      var parent_perm_move: Int = 0,
                      var x_url: String = "",
                      var y_url: String = "",
                      var cwID: Int = -1): BaseEntity() {
    companion object {
        const val DEFAULT_FILE_ID =0
        const val TOP_DIR_ID =0
        fun newFileTemplate():CloudDiverFile = CloudDiverFile(item_type = 2)

        /**
         * The root is a directory entry (item_type 1) with dir_id TOP_DIR_ID. Its dir_name is left
         * empty, so the "/" rule in equals does not apply to it.
         */
        fun newRootDir(): CloudDiverFile {
            return CloudDiverFile(item_type = 1).apply {
                dir_id = TOP_DIR_ID
            }
        }
        /**
         * A null list gives an empty list. Each CloudDir becomes an item_type 1 entry.
         */
        fun fromDirs(wrapper: List<CloudDir>?):List<CloudDiverFile>{
            val result = mutableListOf<CloudDiverFile>()
            wrapper?.forEach {
                result.add(CloudDiverFile(it))
            }
            return result
        }

        /**
         * A null list gives an empty list. Each CloudFile becomes an item_type 2 entry.
         */
        fun fromFiles(wrapper: List<CloudFile>?):List<CloudDiverFile>{
            val result = mutableListOf<CloudDiverFile>()
            wrapper?.forEach {
                result.add(CloudDiverFile(it))
            }
            return result
        }

        fun buildRequestUrl(urlHost:String, located: CloudDiverFile?, pub: HashMap<String, String>?): String {
            val builder = StringBuilder()
            // Each parameter starts with '&', so the URL reads "host?&uid=...". A null pub or a
            // missing key appends the text "null". Values are not URL-encoded, and "compatible" is
            // always sent empty.
            builder.append(urlHost).append('?')
                .append("&uid=").append(pub?.get("ci-uid"))
                .append("&token=").append(pub?.get("ci-token"))
                .append("&orgId=").append(pub?.get("ci-orgid"))
                .append("&version=").append(pub?.get("ci-version"))
                .append("&nettype=").append(pub?.get("ci-nettype"))
                .append("&type=").append(pub?.get("ci-type"))
                .append("&brand=").append(pub?.get("ci-brand"))
                .append("&model=").append(pub?.get("ci-model"))
                .append("&sysver=").append(pub?.get("ci-sysver"))
                .append("&compatible=")
                .append("&file_id=").append(located?.file_id)
            return builder.toString()
        }

        fun fromSearchItems(wrapper: List<SearchCloudFileItem>?):List<CloudDiverFile>{
            val result = mutableListOf<CloudDiverFile>()
            wrapper?.forEach {
                // This takes the last entry of parentDirList as the direct parent. An empty list
                // throws IndexOutOfBoundsException here and stops the whole conversion.
                val p = it.parentDirList[it.parentDirList.size - 1]
                result.add(CloudDiverFile(it.type, it.dir, it.file, p))
            }
            return result
        }

    }

    // Only the nullable fields trans_url, file_type, file_path, x_url and y_url fall back to "".
    // The parent fields keep their defaults.
    constructor(cloudFile: CloudFile) :this(
        item_type = 2,
        file_id = cloudFile.fileId,
        file_url = cloudFile.fileUrl,
        file_md5 = cloudFile.fileMd5,
        file_size = cloudFile.fileSize,
        file_create_time = cloudFile.fileCreateTime,
        file_upload_status = cloudFile.fileUploadStatus,
        trans_url = cloudFile.transUrl ?: "",
        trans_status = cloudFile.transStatus,
        trans_zip_md5 = cloudFile.transZipMd5,
        trans_zip_url = cloudFile.transZipUrl,
        trans_result_code = cloudFile.transResultCode,
        trans_result_msg = cloudFile.transResultMsg,
        dir_id = cloudFile.dirId,
        resource_type = cloudFile.resourceType,
        file_type = cloudFile.fileType ?: "",
        file_name = cloudFile.fileName,
        perm_create = cloudFile.permCreate,
        perm_download = cloudFile.permDownload,
        perm_rename = cloudFile.permRename,
        perm_delete = cloudFile.permDelete,
        perm_move = cloudFile.permMove,
        file_path = cloudFile.filePath ?: "",
        x_url = cloudFile.xUrl ?: "",
        y_url = cloudFile.yUrl ?: "")

    // Any of dir, file and parentDir may be null, and their fields then fall back to 0, "" or
    // false.
    constructor(itemType: Int,
                dir: CloudDir?,
                file: CloudFile?,
                parentDir:CloudParentDir?): this(
        item_type = itemType,
        file_id = file?.fileId ?: 0,
        file_url = file?.fileUrl ?: "",
        file_md5 = file?.fileMd5 ?: "",
        file_size = file?.fileSize ?: 0,
        file_create_time = file?.fileCreateTime ?: 0,
        file_upload_status = file?.fileUploadStatus ?: 0,
        trans_url = file?.transUrl ?: "",
        trans_status = file?.transStatus ?: 0,
        trans_zip_md5 = file?.transZipMd5 ?: "",
        trans_zip_url = file?.transZipUrl ?: "",
        trans_result_code = file?.transResultCode ?: 0,
        trans_result_msg = file?.transResultMsg ?: "",
        dir_id = dir?.dirId ?: 0,
        resource_type = file?.resourceType ?:0,
        file_type = file?.fileType ?: "",
        file_name = file?.fileName ?: "",
        perm_create = if (itemType == 2) file?.permCreate ?:0 else dir?.permCreate ?:0,
        perm_download = if (itemType == 2) file?.permDownload ?:0 else dir?.permDownload ?:0,
        perm_rename = if (itemType == 2) file?.permRename ?:0 else dir?.permRename ?:0,
        perm_delete = if (itemType == 2) file?.permDelete ?:0 else dir?.permDelete ?:0,
        perm_move = if (itemType == 2) file?.permMove ?:0 else dir?.permMove ?:0,
        dir_name = dir?.dirName ?: "",
        parent_dir_id = if (itemType == 1) dir?.parentDirId ?:0 else file?.dirId ?: 0,
        root_dir_id = dir?.rootDirId ?: 0,
        create_time = dir?.createTime ?: "",
        have_child_dir = if (dir != null ) dir.isHaveChildDir else false,
        file_path = file?.filePath ?: "",
        parent_dir_name = parentDir?.dirName ?: "",
        parent_root_dir_id = parentDir?.rootDirId ?: 0,
        parent_create_time = parentDir?.createTime ?: "",
        parent_have_child_dir = parentDir?.haveChildDir ?: false,
        parent_perm_create = parentDir?.permCreate ?: 0,
        parent_perm_download = parentDir?.permDownload ?: 0,
        parent_perm_rename = parentDir?.permRename ?: 0,
        parent_perm_delete = parentDir?.permDelete ?: 0,
        parent_perm_move = parentDir?.permMove ?: 0,
        x_url = file?.xUrl ?: "",
        y_url = file?.yUrl ?: "")

    // The file fields keep their defaults, so file_id stays DEFAULT_FILE_ID.
    constructor(cloudDir: CloudDir): this(
        item_type = 1,
        dir_id = cloudDir.dirId,
        perm_create = cloudDir.permCreate,
        perm_download = cloudDir.permDownload,
        perm_rename = cloudDir.permRename,
        perm_delete = cloudDir.permDelete,
        perm_move = cloudDir.permMove,
        dir_name = cloudDir.dirName,
        parent_dir_id = cloudDir.parentDirId,
        root_dir_id = cloudDir.rootDirId,
        create_time = cloudDir.createTime,
        have_child_dir = cloudDir.isHaveChildDir)

    // A null dirName or createTime becomes "".
    constructor(parentDir: CloudParentDir): this(
        item_type = 1,
        dir_id = parentDir.dirId,
        perm_create = parentDir.permCreate,
        perm_download = parentDir.permDownload,
        perm_rename = parentDir.permRename,
        perm_delete = parentDir.permDelete,
        perm_move = parentDir.permMove,
        dir_name = parentDir.dirName ?: "",
        parent_dir_id = parentDir.parentDirId,
        root_dir_id = parentDir.rootDirId,
        create_time = parentDir.createTime ?: "",
        have_child_dir = parentDir.haveChildDir)


    // A non-empty trans_url takes priority over the raw file_url.
    fun getPlayableUrl():String{
        if(!TextUtils.isEmpty(trans_url)){
            return trans_url
        }
        return file_url
    }

    // A file (item_type 2) counts as empty when it has no URL or still has DEFAULT_FILE_ID. Any
    // other type counts as empty when dir_id is 0 or negative, so the root from newRootDir() with
    // TOP_DIR_ID 0 is empty.
    open fun isEmptyItem(): Boolean {
        return if (item_type == 2){
            TextUtils.isEmpty(file_url)|| file_id == DEFAULT_FILE_ID
        }else{
            dir_id <= 0
        }
    }

    // Resource types 5, 6 and 8 count as media.
    fun isMediaType(): Boolean {
        return resource_type == 5
                || resource_type == 6
                || resource_type == 8
    }

    override fun equals(other: Any?): Boolean {
        if(other == null){
            return false
        }
        if(other !is CloudDiverFile){
            return false
        }
        if(item_type != other.item_type){
            return false
        }
        // Any other entry of the same item_type counts as equal when this entry has dir_id 0 and
        // dir_name "/", and the check is not symmetric: a.equals(b) can be true while b.equals(a)
        // is false.
        if(dir_id == 0 && "/" == this.dir_name){
            return true
        }
        if(item_type == 1
            && dir_id > 0
        ){
            return dir_id == other.dir_id
        }
        if(item_type == 2
            && file_id > 0
        ){
            return file_id == other.file_id
        }
        // When item_type is 2 and this entry has no positive file_id, equality falls back to a
        // non-empty, identical file_path on both sides.
        if(item_type == 2 // 没有fileId的情况，根据filePath判断是否是相同的
            && !TextUtils.isEmpty(file_path)
            && !TextUtils.isEmpty(other.file_path)
            && file_path == other.file_path
        ){
            return true
        }
        // Both this branch and the final line return false, so isEmptyItem() on other does not
        // change the result.
        if(other.isEmptyItem()){
            return false
        }
        return false
    }

    // The hash uses file_id for item_type 2 and dir_id otherwise, so equal ids give equal hashes.
    // Two files matched only by file_path, or matched by the "/" rule, can still hash differently,
    // so hash-based sets and maps may keep both.
    override fun hashCode(): Int {
        var hash: Int =
            if (item_type == 2) file_id else dir_id
        return hash.hashCode()
    }

}
