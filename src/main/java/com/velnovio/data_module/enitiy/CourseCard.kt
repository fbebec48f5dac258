package com.velnovio.data_module.enitiy

/**
 * 卡片
 */
data class CourseCard(
    var card_option: List<String> = emptyList(),
    var card_result: List<String> = emptyList(),
    var card_status: Int = 0,
    var server_time: Long = 0L,
    var start_time: Long = 0L,
    var user_answer_list: List<UserAnswer> = emptyList()
) : BaseEntity() {
    /**
     * Every field has a default, so a UserAnswer can be built with no arguments; answer_list
     * starts empty.
     */
    data class UserAnswer(
        var answer_list: List<Answer> = emptyList(),
        var nick_name: String = "",
        var answer_status: Int = 0,
        var uid: Long = 0L
    ) : BaseEntity() {
        /**
         * answer_result and answer_time default to an empty string and zero.
         */
        data class Answer(
            var answer_result: String = "",
            var answer_time: Long = 0L
        ) : BaseEntity()
    }
}
