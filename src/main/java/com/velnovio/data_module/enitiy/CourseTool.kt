/*
 * Bundles the state of the classroom tools: responder, counter, dice and picker. Each tool is
 * nullable and null by default, so a tool whose key is absent stays null. Callers must check for
 * null before reading its fields.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * responder is read from the JSON key buzzer, so the Kotlin name differs from the wire name.
 */
data class CourseTool(
    @SerializedName("buzzer") val responder: Buzzer? = null,
    val counter: Counter? = null,
    val dice: Dice? = null,
    val picker: RandomPicker? = null
) : BaseEntity() {
    /**
     * uid comes from choice_uid, while uidList holds uid_list. The durations are Long, with 0 as
     * the default.
     */
    data class Buzzer(
        @SerializedName("choice_status") val choiceStatus: Int = 0,
        @SerializedName("choice_uid") val uid: Int = 0,
        @SerializedName("total_duration") val totalDuration: Long = 0L,
        @SerializedName("countdown_duration") val countdownDuration: Long = 0L,
        @SerializedName("remain_duration") val remainDuration: Long = 0,
        @SerializedName("uid_list") val uidList: List<Int> = listOf(),
        // Where the responder window sits on the board.
        val x: Float = 0f,
        val y: Float = 0f
    ) : BaseEntity()

    data class Counter(
        @SerializedName("counter_value") val counterValue: Int = 0,
        @SerializedName("remain_duration") val remainDuration: Long = 0
    ) : BaseEntity()

    /**
     * point is filled from the key dice_value.
     */
    data class Dice(
        @SerializedName("dice_value") val point: Int = 0
    ) : BaseEntity()

    /**
     * nickName can be null despite its empty default, so callers must handle both.
     */
    data class RandomPicker(
        @SerializedName("uid") val userId: Int = 0,
        @SerializedName("nick_name") val nickName: String? = ""
    ) : BaseEntity()
}
