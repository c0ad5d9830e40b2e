/*
 * Serializable body for sending a message to receiverId, carrying optional text, job reference and
 * attachment metadata, each defaulting to null.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MessageSendRequest(
    val receiverId: String = "",
    val message: String? = null,
    val jobId: String? = null,
    val attachmentUrl: String? = null,
    val attachmentName: String? = null,
    val attachmentSize: Int? = null,
    val attachmentType: String? = null
)
