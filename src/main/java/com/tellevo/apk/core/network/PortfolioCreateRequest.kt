/*
 * Serializable portfolio entry whose imageUrl is encoded under the serial name image_url.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input that omits any field still decodes.
 */
@Serializable
data class PortfolioCreateRequest(
    val title: String = "",
    val description: String = "",
    @SerialName("image_url") val imageUrl: String = "",
    val tags: List<String> = emptyList(),
    val category: String = ""
)
