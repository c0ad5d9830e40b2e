package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Count of unread messages.
 */
@Serializable
data class UnreadResponse(val count: Int = 0)
