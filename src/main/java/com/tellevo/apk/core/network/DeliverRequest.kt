/*
 * Serializable delivery payload: a message and a file list, both empty by default.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DeliverRequest(
    val message: String = "",
    val files: List<String> = emptyList(),
)
