package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * Defaults to an empty list, so a missing memberList gives no members instead of null.
 */
data class CourseMemberList(
    @SerializedName("member_list") val memberList: List<CourseMember> = listOf()
) : BaseEntity()
