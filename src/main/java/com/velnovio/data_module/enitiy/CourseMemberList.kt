package com.velnovio.data_module.enitiy

/**
 * Defaults to an empty list, so a missing member_list gives no members instead of null.
 */
data class CourseMemberList(
    val member_list: List<CourseMember> = listOf()
) : BaseEntity()
