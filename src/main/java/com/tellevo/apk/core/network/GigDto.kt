/*
 * Holds one gig listing as decoded from snake_case JSON, with the freelancer's public details
 * flattened in; every field has a default, so absent keys still decode. Portfolio images and
 * packages arrive as raw strings and are parsed again on each property read.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GigDto(
    val id: String = "",
    @SerialName("freelancer_id") val freelancerId: String = "",
    val title: String = "",
    val description: String = "",
    val price: Double = 0.0,
    val category: String = "",
    @SerialName("delivery_time") val deliveryTime: Int? = null,
    @SerialName("portfolio_images")  val portfolioImages: String? = null,
    val packages: String? = null,
    val active: Int = 1,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("view_count") val viewCount: Int = 0,
    @SerialName("freelancer_name") val freelancerName: String = "",
    @SerialName("freelancer_picture") val freelancerPicture: String = "",
    @SerialName("freelancer_username") val freelancerUsername: String = "",
    @SerialName("freelancer_rating") val freelancerRating: Double = 0.0,
    @SerialName("freelancer_verified") val freelancerVerified: Int = 0
) {
    val portfolioList: List<String> get() = parseStringList(portfolioImages)
    /**
     * Null packages decode as an empty JSON array, and any decoding exception is swallowed to give
     * an empty list rather than failing the caller.
     */
    val packageList: List<GigPackageDto> get() = try {
        JsonConfig.decodeFromString<List<GigPackageDto>>(packages ?: "[]")
    } catch (_: Exception) { emptyList() }
}
