package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Generic response carrying a success flag, a message and an optional detail.
 */
@Serializable
data class SimpleResponse(
    val success: Boolean = false,
    val message: String = "",
    val detail: String = ""
)
