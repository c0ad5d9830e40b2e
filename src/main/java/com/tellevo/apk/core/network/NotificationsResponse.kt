package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reply without a notifications key decodes to an empty list.
 */
@Serializable
data class NotificationsResponse(val notifications: List<NotificationDto> = emptyList())

/** One alert; read is 0 until it is marked read. */
@Serializable
data class NotificationDto(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val read: Int = 0,
    @SerialName("created_at") val createdAt: String? = null,
)
