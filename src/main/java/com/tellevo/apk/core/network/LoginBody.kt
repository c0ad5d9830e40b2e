package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Credentials for auth/login.
 */
@Serializable
data class LoginBody(val email: String = "", val password: String = "")
