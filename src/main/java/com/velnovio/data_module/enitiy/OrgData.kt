package com.velnovio.data_module.enitiy

/**
 * org_list defaults to an empty list, so callers can iterate it without a null check when the key
 * is absent.
 */
data class OrgData(
    val org_list: List<Org> = listOf()
) : BaseEntity() {
    data class Org(
        var org_id: Int = 0,
        var org_name: String = ""
    ) : BaseEntity()
}
