package com.velnovio.data_module.enitiy

/**
 * Both fields default to 0, so a report built without arguments carries replay_id 0.
 */
data class ReplayReport(
    val replay_id: Int = 0,
    val replay_progress: Int = 0
) : BaseEntity()
