/*
 * Request body for a call invite, where omitted fields default to an empty receiverId and video
 * false.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CallInviteRequest(
    val receiverId: String = "",
    val video: Boolean = false,
)
