/*
 * Holds a decoded auth reply; every field falls back to its default when its key is absent.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val user: UserDto = UserDto(),
    val token: String = "",
    val promoAwarded: Boolean = false,
)
