/*
 * Holds a decoded message list; a missing messages key decodes as an empty list.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MessagesResponse(val messages: List<MessageDto> = emptyList())
