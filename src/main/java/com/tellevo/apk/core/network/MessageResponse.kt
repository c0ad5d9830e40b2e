/*
 * Wraps one MessageDto for serialization; a missing message field decodes to a default
 * MessageDto().
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    val message: MessageDto = MessageDto()
)
