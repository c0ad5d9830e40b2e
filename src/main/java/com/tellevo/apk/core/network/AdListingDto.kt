/*
 * Describes one ad listing exchanged as JSON, mapping its snake_case keys to camelCase properties.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent; only createdAt
 * becomes null, while other fields fall back to empty strings, zero or preset values.
 */
@Serializable
data class AdListingDto(
    val id: String = "",
    @SerialName("user_id") val userId: String = "",
    val title: String = "",
    val description: String = "",
    val category: String = "General",
    val price: Double = 0.0,
    @SerialName("image_url") val imageUrl: String = "",
    @SerialName("contact_url") val contactUrl: String = "",
    val status: String = "active",
    val views: Int = 0,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("owner_name") val ownerName: String = "",
    @SerialName("owner_picture") val ownerPicture: String = "",
    @SerialName("owner_username") val ownerUsername: String = ""
)
