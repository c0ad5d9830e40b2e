/*
 * Describes one conversation summary, mapping snake_case JSON keys to Kotlin properties through
 * kotlinx.serialization.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let a JSON object lacking any key still decode, yielding empty strings or a zero unread
 * count.
 */
@Serializable
data class ConversationDto(
    @SerialName("other_user_id") val otherUserId: String = "",
    @SerialName("other_user_name") val otherUserName: String = "",
    @SerialName("other_user_picture") val otherUserPicture: String = "",
    @SerialName("other_user_role") val otherUserRole: String = "",
    @SerialName("last_message_time") val lastMessageTime: String = "",
    @SerialName("last_message") val lastMessage: String = "",
    @SerialName("unread_count") val unreadCount: Int = 0,
)
