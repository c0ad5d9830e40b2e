package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Body of PUT gigs/{gigId}; the same fields as GigCreateRequest.
 */
@Serializable
data class GigUpdateRequest(
    val title: String = "",
    val description: String = "",
    val price: Double = 0.0,
    val category: String = "",
    val deliveryTime: Int = 7,
    val packages: List<GigPackageDto> = emptyList(),
    val portfolioImages: List<String> = emptyList(),
)
