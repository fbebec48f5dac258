package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * One tracking event posted to /event/report.
 */
data class EventReported(
    @SerializedName("customer_id")
    val customerId: Int? = null,
    @SerializedName("event_type")
    val eventType: Int = 0,
    @SerializedName("user_id")
    val userId: Int? = null,
    val token: String? = null,
    val message: String? = null,
    val title: String? = null
) : BaseEntity()
