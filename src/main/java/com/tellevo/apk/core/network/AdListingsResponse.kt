/*
 * Serializable wrapper carrying listings under two keys: an absent listings field decodes as
 * empty, an absent ads field as null.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AdListingsResponse(
    val listings: List<AdListingDto> = emptyList(),
    val ads: List<AdListingDto>? = null,
)
