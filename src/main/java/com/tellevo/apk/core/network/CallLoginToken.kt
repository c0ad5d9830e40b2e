/*
 * Serializable call login credentials; any omitted field decodes to an empty string or zero.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CallLoginToken(
    val token: String = "",
    val appId: Int = 0,
    val userId: String = "",
    val userName: String = "",
)
