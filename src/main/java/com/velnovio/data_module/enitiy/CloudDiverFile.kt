/*
 * Represents one cloud drive entry, either a directory (itemType 1) or a file (itemType 2), as a
 * single Gson-mapped type that holds file fields, directory fields and copies of the direct parent
 * directory's fields. Companion factories turn CloudDir, CloudFile and search results into lists
 * through secondary constructors that fill only what their source supplies, so all other fields
 * keep their defaults. equals and hashCode pick dirId or fileId by itemType, so entries built by
 * separate conversions of the same item still match in lists and hash sets. buildRequestUrl turns
 * a header map and a file id into a query string.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

import android.text.TextUtils
import java.util.HashMap

/**
 * Every constructor parameter has a default, so Kotlin also emits a parameterless constructor on
 * the JVM. Gson can use it, and keys missing from the JSON then keep these defaults rather than
 * null or zeroed values.
 */
open class CloudDiverFile(@SerializedName("item_type") var itemType: Int = 2,
                      @SerializedName("file_id") var fileId: Int = DEFAULT_FILE_ID,
                      @SerializedName("file_url") var fileUrl: String = "",
                      @SerializedName("file_md5") var fileMd5: String = "",
                      @SerializedName("file_size") var fileSize: Int = 0,
                      @SerializedName("file_create_time") var fileCreateTime: Int = 0,
                      @SerializedName("file_upload_status") var fileUploadStatus: Int = 0,
                      @SerializedName("trans_url") var transUrl: String = "",
                      @SerializedName("trans_status") var transStatus: Int = 0,
                      @SerializedName("trans_zip_md5") var transZipMd5: String = "",
                      @SerializedName("trans_zip_url") var transZipUrl: String = "",
                      @SerializedName("trans_result_code") var transResultCode: Int = 0,
                      @SerializedName("trans_result_msg") var transResultMsg: String = "",
                      @SerializedName("dir_id") var dirId: Int = 0,
                      @SerializedName("resource_type") var resourceType: Int = 0,
                      @SerializedName("file_type") var fileType: String = "",
                      @SerializedName("file_name") var fileName: String = "",
                      @SerializedName("perm_create") var permCreate: Int = 0,
                      @SerializedName("perm_download") var permDownload: Int = 0,
                      @SerializedName("perm_rename") var permRename: Int = 0,
                      @SerializedName("perm_delete") var permDelete: Int = 0,
                      @SerializedName("perm_move") var permMove: Int = 0,
                      @SerializedName("dir_name") var dirName: String = "",
                      @SerializedName("parent_dir_id") var parentDirId: Int = 0,
                      @SerializedName("root_dir_id") var rootDirId: Int = 0,
                      @SerializedName("create_time") var createTime: String = "",
                      @SerializedName("have_child_dir") var haveChildDir: Boolean = false,
                      @SerializedName("selected") var isSelected: Boolean = false,
                      @SerializedName("file_path") var filePath: String = "",
                      @SerializedName("parent_dir_name") var parentDirName: String = "",
                      @SerializedName("parent_root_dir_id") var parentRootDirId: Int = 0,
                      @SerializedName("parent_create_time") var parentCreateTime: String = "",
                      @SerializedName("parent_have_child_dir") var parentHaveChildDir: Boolean = false,
                      @SerializedName("parent_perm_create") var parentPermCreate: Int = 0,
                      @SerializedName("parent_perm_download") var parentPermDownload: Int = 0,
                      @SerializedName("parent_perm_rename") var parentPermRename: Int = 0,
                      @SerializedName("parent_perm_delete") var parentPermDelete: Int = 0,
                      @SerializedName("parent_perm_move") var parentPermMove: Int = 0,
                      @SerializedName("x_url") var xUrl: String = "",
                      @SerializedName("y_url") var yUrl: String = "",
                      @SerializedName("cwID") var cwId: Int = -1): BaseEntity() {
    companion object {
        /**
         * A fileId of 0 means "no file": isEmptyItem treats it as empty, and the fileId > 0 check
         * in equals skips it.
         */
        const val DEFAULT_FILE_ID =0
        /**
         * The root's id is 0, so the dirId > 0 check in equals skips it. A root from newRootDir is
         * therefore equal only to the same instance, because it has dirName "" and so falls
         * through every later rule to false.
         */
        const val TOP_DIR_ID =0
        /**
         * All fields keep their defaults, so isEmptyItem is true for the result: fileUrl is "" and
         * fileId is 0.
         */
        fun newFileTemplate():CloudDiverFile = CloudDiverFile(itemType = 2)

        /**
         * The root is a directory entry (itemType 1) with dirId TOP_DIR_ID. Its dirName is left
         * empty, so the "/" rule in equals does not apply to it.
         */
        fun newRootDir(): CloudDiverFile {
            return CloudDiverFile(itemType = 1).apply {
                dirId = TOP_DIR_ID
            }
        }
        /**
         * A null list gives an empty list. Each CloudDir becomes an itemType 1 entry.
         */
        fun fromDirs(wrapper: List<CloudDir>?):List<CloudDiverFile>{
            val result = mutableListOf<CloudDiverFile>()
            wrapper?.forEach {
                result.add(CloudDiverFile(it))
            }
            return result
        }

        /**
         * A null list gives an empty list. Each CloudFile becomes an itemType 2 entry.
         */
        fun fromFiles(wrapper: List<CloudFile>?):List<CloudDiverFile>{
            val result = mutableListOf<CloudDiverFile>()
            wrapper?.forEach {
                // Output order matches input order, one entry per element.
                result.add(CloudDiverFile(it))
            }
            return result
        }

        /**
         * Appends the host, then "?", then each parameter with a leading "&", so the query starts
         * with "?&uid=". Values are appended as they are. A null pub, or a key it lacks, appends
         * the text "null", and so does a null located for file_id. Example: host "h", pub holding
         * only ci-uid "7", and a located entry with fileId 3 give
         * "h?&uid=7&token=null&orgId=null…&compatible=&file_id=3". The compatible parameter is
         * always empty.
         */
        fun buildRequestUrl(urlHost:String, located: CloudDiverFile?, pub: HashMap<String, String>?): String {
            val builder = StringBuilder()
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
                .append("&file_id=").append(located?.fileId)
            return builder.toString()
        }

        /**
         * The search item's own type becomes itemType. Both dir and file are passed, and the
         * four-argument constructor picks fields from each according to that type.
         */
        fun fromSearchItems(wrapper: List<SearchCloudFileItem>?):List<CloudDiverFile>{
            val result = mutableListOf<CloudDiverFile>()
            wrapper?.forEach {
                // This takes the last entry of parentDirList as the direct parent. An empty list
                // gives no parent, and the parent fields keep their defaults.
                val p = it.parentDirList.lastOrNull()
                result.add(CloudDiverFile(it.type, it.dir, it.file, p))
            }
            return result
        }

    }

    // Only the nullable fields transUrl, fileType, filePath, xUrl and yUrl fall back to "".
    // The parent fields keep their defaults.
    constructor(cloudFile: CloudFile) :this(
        itemType = 2,
        fileId = cloudFile.fileId,
        fileUrl = cloudFile.fileUrl,
        fileMd5 = cloudFile.fileMd5,
        fileSize = cloudFile.fileSize,
        fileCreateTime = cloudFile.fileCreateTime,
        fileUploadStatus = cloudFile.fileUploadStatus,
        transUrl = cloudFile.transUrl ?: "",
        transStatus = cloudFile.transStatus,
        transZipMd5 = cloudFile.transZipMd5,
        transZipUrl = cloudFile.transZipUrl,
        transResultCode = cloudFile.transResultCode,
        transResultMsg = cloudFile.transResultMsg,
        dirId = cloudFile.dirId,
        resourceType = cloudFile.resourceType,
        fileType = cloudFile.fileType ?: "",
        fileName = cloudFile.fileName,
        permCreate = cloudFile.permCreate,
        permDownload = cloudFile.permDownload,
        permRename = cloudFile.permRename,
        permDelete = cloudFile.permDelete,
        permMove = cloudFile.permMove,
        filePath = cloudFile.filePath ?: "",
        xUrl = cloudFile.xUrl ?: "",
        yUrl = cloudFile.yUrl ?: "")

    // Builds an entry from optional parts. A null dir, file or parentDir leaves its fields at 0,
    // "" or false. Permissions come from the file when itemType is 2 and from the dir otherwise.
    // parentDirId is dir.parentDirId for a directory but file.dirId for a file, so a file with
    // dirId 12 gets parentDirId 12. parentDir fills only the parent* fields, not parentDirId.
    // dirId always comes from dir, so a file whose dir is null has dirId 0.
    constructor(itemType: Int,
                dir: CloudDir?,
                file: CloudFile?,
                parentDir:CloudParentDir?): this(
        itemType = itemType,
        fileId = file?.fileId ?: 0,
        fileUrl = file?.fileUrl ?: "",
        fileMd5 = file?.fileMd5 ?: "",
        fileSize = file?.fileSize ?: 0,
        fileCreateTime = file?.fileCreateTime ?: 0,
        fileUploadStatus = file?.fileUploadStatus ?: 0,
        transUrl = file?.transUrl ?: "",
        transStatus = file?.transStatus ?: 0,
        transZipMd5 = file?.transZipMd5 ?: "",
        transZipUrl = file?.transZipUrl ?: "",
        transResultCode = file?.transResultCode ?: 0,
        transResultMsg = file?.transResultMsg ?: "",
        dirId = dir?.dirId ?: 0,
        resourceType = file?.resourceType ?:0,
        fileType = file?.fileType ?: "",
        fileName = file?.fileName ?: "",
        permCreate = if (itemType == 2) file?.permCreate ?:0 else dir?.permCreate ?:0,
        permDownload = if (itemType == 2) file?.permDownload ?:0 else dir?.permDownload ?:0,
        permRename = if (itemType == 2) file?.permRename ?:0 else dir?.permRename ?:0,
        permDelete = if (itemType == 2) file?.permDelete ?:0 else dir?.permDelete ?:0,
        permMove = if (itemType == 2) file?.permMove ?:0 else dir?.permMove ?:0,
        dirName = dir?.dirName ?: "",
        parentDirId = if (itemType == 1) dir?.parentDirId ?:0 else file?.dirId ?: 0,
        rootDirId = dir?.rootDirId ?: 0,
        createTime = dir?.createTime ?: "",
        haveChildDir = if (dir != null ) dir.isHaveChildDir else false,
        filePath = file?.filePath ?: "",
        parentDirName = parentDir?.dirName ?: "",
        parentRootDirId = parentDir?.rootDirId ?: 0,
        parentCreateTime = parentDir?.createTime ?: "",
        parentHaveChildDir = parentDir?.haveChildDir ?: false,
        parentPermCreate = parentDir?.permCreate ?: 0,
        parentPermDownload = parentDir?.permDownload ?: 0,
        parentPermRename = parentDir?.permRename ?: 0,
        parentPermDelete = parentDir?.permDelete ?: 0,
        parentPermMove = parentDir?.permMove ?: 0,
        xUrl = file?.xUrl ?: "",
        yUrl = file?.yUrl ?: "")

    // The file fields keep their defaults, so fileId stays DEFAULT_FILE_ID.
    constructor(cloudDir: CloudDir): this(
        itemType = 1,
        dirId = cloudDir.dirId,
        permCreate = cloudDir.permCreate,
        permDownload = cloudDir.permDownload,
        permRename = cloudDir.permRename,
        permDelete = cloudDir.permDelete,
        permMove = cloudDir.permMove,
        dirName = cloudDir.dirName ?: "",
        parentDirId = cloudDir.parentDirId,
        rootDirId = cloudDir.rootDirId,
        createTime = cloudDir.createTime ?: "",
        haveChildDir = cloudDir.isHaveChildDir)

    // The parent directory becomes an itemType 1 entry in its own right, so its dirId becomes this
    // entry's dirId. The parent* fields of the new entry stay at their defaults.
    constructor(parentDir: CloudParentDir): this(
        itemType = 1,
        dirId = parentDir.dirId,
        permCreate = parentDir.permCreate,
        permDownload = parentDir.permDownload,
        permRename = parentDir.permRename,
        permDelete = parentDir.permDelete,
        permMove = parentDir.permMove,
        dirName = parentDir.dirName ?: "",
        parentDirId = parentDir.parentDirId,
        rootDirId = parentDir.rootDirId,
        createTime = parentDir.createTime ?: "",
        haveChildDir = parentDir.haveChildDir)


    // A non-empty transUrl takes priority over the raw fileUrl.
    fun getPlayableUrl():String{
        // TextUtils.isEmpty is true for both null and "", so only a transUrl with at least one
        // character wins.
        if(!TextUtils.isEmpty(transUrl)){
            return transUrl
        }
        return fileUrl
    }

    // A file (itemType 2) counts as empty when it has no URL or still has DEFAULT_FILE_ID. Any
    // other type counts as empty when dirId is 0 or negative, so the root from newRootDir() with
    // TOP_DIR_ID 0 is empty.
    open fun isEmptyItem(): Boolean {
        return if (itemType == 2){
            TextUtils.isEmpty(fileUrl)|| fileId == DEFAULT_FILE_ID
        }else{
            dirId <= 0
        }
    }

    // Only resourceType 5, 6 or 8 counts as media. The default 0, and every other value, does not.
    fun isMediaType(): Boolean {
        return resourceType == 5
                || resourceType == 6
                || resourceType == 8
    }

    // The checks run in a fixed order: identity, then null and type, then itemType. A directory
    // therefore never equals a file, whatever their ids are. After that, the rules in order are:
    // the "/" special case, then the id match, then the filePath fallback.
    override fun equals(other: Any?): Boolean {
        if(this === other){
            return true
        }
        if(other == null){
            return false
        }
        if(other !is CloudDiverFile){
            return false
        }
        if(itemType != other.itemType){
            return false
        }
        // Any other entry of the same itemType counts as equal when this entry has dirId 0 and
        // dirName "/", and the check is not symmetric: a.equals(b) can be true while b.equals(a)
        // is false.
        if(dirId == 0 && "/" == this.dirName){
            return true
        }
        // For a directory with a positive dirId, only dirId decides. Two directories with dirId 7
        // are equal even when their names or permissions differ. A directory with dirId 0 that is
        // not the "/" case falls through to false.
        if(itemType == 1
            && dirId > 0
        ){
            return dirId == other.dirId
        }
        if(itemType == 2
            && fileId > 0
        ){
            // For a file with a positive fileId, only fileId decides. URL, md5 and name are
            // ignored, so two entries with fileId 42 and different fileUrl values are equal. The
            // other side's fileId is compared even if it is not positive.
            return fileId == other.fileId
        }
        // When itemType is 2 and this entry has no positive fileId, equality falls back to a
        // non-empty, identical filePath on both sides.
        if(itemType == 2 // 没有fileId的情况，根据filePath判断是否是相同的
            && !TextUtils.isEmpty(filePath)
            && !TextUtils.isEmpty(other.filePath)
            && filePath == other.filePath
        ){
            return true
        }
        if(other.isEmptyItem()){
            return false
        }
        return false
    }

    // The hash uses fileId for itemType 2 and dirId otherwise, so equal ids give equal hashes.
    // Two files matched only by filePath, or matched by the "/" rule, can still hash differently,
    // so hash-based sets and maps may keep both.
    override fun hashCode(): Int {
        // Files hash by fileId and all other types hash by dirId, which matches the id that equals
        // compares.
        var hash: Int =
            if (itemType == 2) fileId else dirId
        // Int.hashCode returns the value itself, so the hash is the id: fileId 42 hashes to 42,
        // and every entry whose chosen id is 0 shares hash 0.
        return hash.hashCode()
    }

}
