package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/** Peer de una llamada. */
@Serializable
data class CallPeerDto(
    val id: String = "",
    val name: String = "",
    val username: String = "",
    val picture: String = "",
    val verified: Int = 0,
)
