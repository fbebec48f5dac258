/*
 * Holds an update-check response that Gson fills in, with the snake_case JSON keys mapped to the
 * download URL and upgrade type. It gives the class value equality over its four fields.
 * isForceUpdate reads the upgrade type, and equals and hashCode use the same four fields so the
 * two stay consistent.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

class VersionCheck(val content:String  = "",
                   @SerializedName("download_url") val downloadUrl:String  = "",
                   @SerializedName("upgrade_type") val upgradeType:Int = 0,
                   val version:String = "" ) : BaseEntity(){
    /**
     * Only upgradeType 1 counts as forced; 0, the default, and any other value do not.
     */
    fun isForceUpdate() = upgradeType == 1

    /**
     * Compares only the four constructor fields; null or any object that is not a VersionCheck is
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is VersionCheck) {
            if(content != other.content ||
                    downloadUrl != other.downloadUrl ||
                        upgradeType != other.upgradeType ||
                            version != other.version)
                return false

        } else {
            return false
        }

        return true
    }

    /**
     * Hashes the same fields that equals compares, with the usual 31 multiplier, so equal objects
     * get equal hashes; upgradeType is added as its raw Int.
     */
    override fun hashCode(): Int {
        var result = content.hashCode()
        result = 31 * result + downloadUrl.hashCode()
        result = 31 * result + upgradeType
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "VersionCheck(content=$content, download_url=$downloadUrl, upgrade_type=$upgradeType, version=$version)"
    }
}
