package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * A call between caller and receiver; status runs ringing, accepted, ended, or ringing, declined.
 */
@Serializable
data class CallSessionDto(
    val id: String = "",
    val roomId: String = "",
    val video: Boolean = false,
    val status: String = "ringing",
    val caller: CallPeerDto = CallPeerDto(),
    val receiver: CallPeerDto = CallPeerDto(),
)
