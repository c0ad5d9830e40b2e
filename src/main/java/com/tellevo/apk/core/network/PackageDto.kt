package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * A subscription plan; features is a list of short lines.
 */
@Serializable
data class PackageDto(
    val id: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val description: String = "",
    val features: List<String> = emptyList(),
)
