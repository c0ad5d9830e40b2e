/*
 * Holds decoded call details, and since no field has a default, decoding needs all three present.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CallInfoResponse(
    val roomId: String,
    val video: Boolean,
    val status: String,
)
