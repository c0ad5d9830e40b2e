package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Body of POST orders; a null packageName orders the gig at its base price.
 */
@Serializable
data class OrderCreateRequest(
    val gigId: String = "",
    val packageName: String? = null,
    val requirements: String = "",
)
