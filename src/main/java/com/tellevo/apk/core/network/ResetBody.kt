/*
 * Serializable set of token, email and new password; each field has a default when omitted.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ResetBody(
    val token: String = "",
    val email: String = "",
    val newPassword: String = "",
)
