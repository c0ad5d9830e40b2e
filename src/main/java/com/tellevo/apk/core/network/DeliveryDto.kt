/*
 * Serializable delivery record that maps snake_case JSON keys such as job_id to camelCase
 * properties.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still decode; files is a single nullable string,
 * unlike the request's list.
 */
@Serializable
data class DeliveryDto(
    val id: String = "",
    @SerialName("job_id") val jobId: String = "",
    @SerialName("order_id")
    val orderId: String? = null,
    @SerialName("freelancer_id") val freelancerId: String = "",
    val message: String = "",
    val files: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
