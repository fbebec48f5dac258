package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * orgList defaults to an empty list, so callers can iterate it without a null check when the key
 * is absent.
 */
data class OrgData(
    @SerializedName("org_list") val orgList: List<Org> = listOf()
) : BaseEntity() {
    data class Org(
        @SerializedName("org_id") var orgId: Int = 0,
        @SerializedName("org_name") var orgName: String = ""
    ) : BaseEntity()
}
