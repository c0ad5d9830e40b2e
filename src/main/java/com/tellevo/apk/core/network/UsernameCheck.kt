/*
 * Username availability result; absent fields decode as unavailable, with a null reason.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class UsernameCheck(
    val available: Boolean = false,
    val reason: String? = null,
    val username: String = ""
)
