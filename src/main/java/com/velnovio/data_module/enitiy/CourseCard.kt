package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * 卡片
 */
data class CourseCard(
    @SerializedName("card_option") var cardOption: List<String> = emptyList(),
    @SerializedName("card_result") var cardResult: List<String> = emptyList(),
    @SerializedName("card_status") var cardStatus: Int = 0,
    @SerializedName("server_time") var serverTime: Long = 0L,
    @SerializedName("start_time") var startTime: Long = 0L,
    @SerializedName("user_answer_list") var userAnswerList: List<UserAnswer> = emptyList()
) : BaseEntity() {
    /**
     * Every field has a default, so a UserAnswer can be built with no arguments; answerList
     * starts empty.
     */
    data class UserAnswer(
        @SerializedName("answer_list") var answerList: List<Answer> = emptyList(),
        @SerializedName("nick_name") var nickName: String = "",
        @SerializedName("answer_status") var answerStatus: Int = 0,
        var uid: Long = 0L
    ) : BaseEntity() {
        /**
         * answerResult and answerTime default to an empty string and zero.
         */
        data class Answer(
            @SerializedName("answer_result") var answerResult: String = "",
            @SerializedName("answer_time") var answerTime: Long = 0L
        ) : BaseEntity()
    }
}
