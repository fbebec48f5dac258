package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * Both fields default to 0, so a report built without arguments carries replayId 0.
 */
data class ReplayReport(
    @SerializedName("replay_id") val replayId: Int = 0,
    @SerializedName("replay_progress") val replayProgress: Int = 0
) : BaseEntity()
