/*
 * Serializable holder of one status string, serialized under its property name.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class StatusRequest(
    val status: String = ""
)
