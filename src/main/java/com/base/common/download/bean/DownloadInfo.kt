/*
 * Holds one download's file path, URL, tag and id, with value equality over all four fields. This
 * lets pooled or rebuilt instances be compared by content.
 */
package com.base.common.download.bean

import com.velnovio.data_module.enitiy.BaseEntity

class DownloadInfo(
    var filePath: String = "",
    var downloadUrl: String = "",
    var downloadTag: String = "",
    var downloadId: Int = 0
) : BaseEntity() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadInfo) return false
        return filePath == other.filePath &&
                downloadUrl == other.downloadUrl &&
                downloadTag == other.downloadTag &&
                downloadId == other.downloadId
    }

    /**
     * Combines the four field hashes with multiplier 31, using the same fields as equals, so equal
     * instances hash alike. The fields are vars, so changing one while the instance is in a hash
     * set or map key alters its hash.
     */
    override fun hashCode(): Int {
        var result = filePath.hashCode()
        result = 31 * result + downloadUrl.hashCode()
        result = 31 * result + downloadTag.hashCode()
        result = 31 * result + downloadId
        return result
    }

    override fun toString(): String {
        return "DownloadInfo(filePath=$filePath, downloadUrl=$downloadUrl, downloadTag=$downloadTag, downloadId=$downloadId)"
    }
}
