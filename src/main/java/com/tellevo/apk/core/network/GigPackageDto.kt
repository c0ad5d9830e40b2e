/*
 * Holds one gig pricing package decoded from JSON.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let missing JSON keys decode as empty strings, zeros or empty lists.
 */
@Serializable
data class GigPackageDto(
    val name: String = "",
    val price: Double = 0.0,
    @SerialName("deliveryTime")
    val deliveryTime: Int = 0,
    val revisions: Int = 0,
    val description: String = "",
    val features: List<String> = emptyList()
)
