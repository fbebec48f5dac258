package com.velnovio.data_module.enitiy

/**
 * Value-based equality over all four fields, so two parsed responses with identical data compare
 * equal.
 */
class VersionCheck(val content:String  = "",
                   val download_url:String  = "",
                   val upgrade_type:Int = 0,
                   val version:String = "" ) : BaseEntity(){
    /**
     * Only upgrade_type 1 counts as forced; 0, the default, and any other value do not.
     */
    fun isForceUpdate() = upgrade_type == 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is VersionCheck) {
            if(content != other.content ||
                    download_url != other.download_url ||
                        upgrade_type != other.upgrade_type ||
                            version != other.version)
                return false

        } else {
            return false
        }

        return true
    }

    /**
     * Combines the same four fields that equals compares, so equal objects always share a hash.
     */
    override fun hashCode(): Int {
        var result = content.hashCode()
        result = 31 * result + download_url.hashCode()
        result = 31 * result + upgrade_type
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "VersionCheck(content=$content, download_url=$download_url, upgrade_type=$upgrade_type, version=$version)"
    }
}
