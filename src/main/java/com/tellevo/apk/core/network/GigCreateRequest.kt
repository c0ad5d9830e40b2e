package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Body of POST gigs; packages and portfolioImages travel as JSON arrays.
 */
@Serializable
data class GigCreateRequest(
    val title: String = "",
    val description: String = "",
    val price: Double = 0.0,
    val category: String = "",
    val deliveryTime: Int = 7,
    val packages: List<GigPackageDto> = emptyList(),
    val portfolioImages: List<String> = emptyList(),
)
