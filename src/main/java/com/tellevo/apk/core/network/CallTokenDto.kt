/*
 * Holds a call token plus its user, room and server endpoint details.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input decode to empty or zero defaults.
 */
@Serializable
data class CallTokenDto(
    val token: String = "",
    val appId: Int = 0,
    val userId: String = "",
    val userName: String = "",
    val roomId: String = "",
    val serverUrl: String = "",
    val wsUrl: String = "",
    val expireInSeconds: Int = 0,
)
