/*
 * Wraps the conversation list; a missing key decodes to an empty list.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ConversationsResponse(val conversations: List<ConversationDto> = emptyList())
