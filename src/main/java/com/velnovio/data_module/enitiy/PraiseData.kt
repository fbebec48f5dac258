package com.velnovio.data_module.enitiy

/**
 * The three counts are independent fields; the class does not check that remain_cnt plus given_cnt
 * equals total_cnt.
 */
data class PraiseData(
    val praise_list: List<Praise> = listOf(),
    val remain_cnt: Int = 0,
    val given_cnt: Int = 0,
    val total_cnt: Int = 0
) : BaseEntity() {
    /**
     * Every field has a non-null default, so a sparse entry still yields zeros and empty strings.
     */
    data class Praise(
        val praise_cnt: Int = 0,
        val uid: Int = 0,
        val nick_name: String = "",
        val name: String = "",
        val photo: String = "",
        val group_name: String = ""
    ) : BaseEntity()
}
