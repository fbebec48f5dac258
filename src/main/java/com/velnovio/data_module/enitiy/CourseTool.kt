package com.velnovio.data_module.enitiy

/**
 * Each tool is nullable. Null means that tool has no state in this payload, so callers must check
 * before use.
 */
data class CourseTool(
    val buzzer: Buzzer? = null,
    val counter: Counter? = null,
    val dice: Dice? = null,
    val picker: RandomPicker? = null
) : BaseEntity() {
    /**
     * The three durations are kept apart: total, countdown and remaining. Nothing here relates
     * them to each other.
     */
    data class Buzzer(
        val choice_status: Int = 0,
        val choice_uid: Int = 0,
        val total_duration: Long = 0L,
        val countdown_duration: Long = 0L,
        val remain_duration: Long = 0,
        val uid_list: List<Int> = listOf()
    ) : BaseEntity()

    data class Counter(
        val counter_value: Int = 0,
        val remain_duration: Long = 0
    ) : BaseEntity()

    data class Dice(
        val dice_value: Int = 0
    ) : BaseEntity()

    /**
     * nick_name can be null despite its empty default, so callers must handle both.
     */
    data class RandomPicker(
        val uid: Int = 0,
        val nick_name: String? = ""
    ) : BaseEntity()
}
