package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * New account for auth/signup; role is "client" or "freelancer".
 */
@Serializable
data class SignupBody(
    @SerialName("full_name") val fullName: String = "",
    val email: String = "",
    val password: String = "",
    val role: String = "client",
)
