package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One chat message, as history and the WebSocket carry it; read is 0 until the receiver reads it.
 */
@Serializable
data class MessageDto(
    val id: String = "",
    @SerialName("sender_id") val senderId: String = "",
    @SerialName("receiver_id") val receiverId: String = "",
    val message: String = "",
    val read: Int = 0,
    @SerialName("created_at") val createdAt: String? = null,
)
