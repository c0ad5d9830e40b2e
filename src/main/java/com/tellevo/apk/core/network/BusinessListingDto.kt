/*
 * Holds one business listing decoded from JSON with kotlinx.serialization; snake_case keys map to
 * camelCase properties and every property has a default, so missing keys still decode.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only location, deadline and createdAt accept JSON null; a null for any other property fails
 * decoding unless the Json instance coerces input values to their defaults.
 */
@Serializable
data class BusinessListingDto(
    val id: String = "",
    @SerialName("user_id")       val userId: String = "",
    @SerialName("business_name") val businessName: String = "",
    val title: String = "",
    val description: String = "",
    val category: String = "Other",
    val location: String? = null,
    val phone: String = "",
    val email: String = "",
    val website: String = "",
    @SerialName("image_url")   val imageUrl: String = "",
    val deadline: String? = null,
    val status: String = "active",
    val views: Int = 0,
    @SerialName("created_at")  val createdAt: String? = null,

    // Owner details
    @SerialName("owner_name")     val ownerName: String = "",
    @SerialName("owner_picture")  val ownerPicture: String = "",
    @SerialName("owner_city")     val ownerCity: String = "",
    @SerialName("owner_username") val ownerUsername: String = "",
    @SerialName("owner_role")     val ownerRole: String = ""
)
