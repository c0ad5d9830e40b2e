package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/** The other party of a call. */
@Serializable
data class CallPeerDto(
    val id: String = "",
    val name: String = "",
    val username: String = "",
    val picture: String = "",
    val verified: Int = 0,
)
