/*
 * Serializable promo status; fields missing from the payload default to inactive, zero claimed and
 * limit 100.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PromoResponse(
    val active: Boolean = false,
    val claimed: Int = 0,
    val limit: Int = 100,
)
