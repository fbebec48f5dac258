package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * The three counts are independent fields; the class does not check that remainCnt plus givenCnt
 * equals totalCnt.
 */
data class PraiseData(
    @SerializedName("praise_list") val praiseList: List<Praise> = listOf(),
    @SerializedName("remain_cnt") val remainCnt: Int = 0,
    @SerializedName("given_cnt") val givenCnt: Int = 0,
    @SerializedName("total_cnt") val totalCnt: Int = 0
) : BaseEntity() {
    /**
     * Every field has a non-null default, so a sparse entry still yields zeros and empty strings.
     */
    data class Praise(
        @SerializedName("praise_cnt") val praiseCnt: Int = 0,
        val uid: Int = 0,
        @SerializedName("nick_name") val nickName: String = "",
        val name: String = "",
        val photo: String = "",
        @SerializedName("group_name") val groupName: String = ""
    ) : BaseEntity()
}
