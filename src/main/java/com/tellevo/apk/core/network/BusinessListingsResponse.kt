/*
 * Holds a decoded list of business listings, and a payload without a listings field decodes to an
 * empty list.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BusinessListingsResponse(
    val listings: List<BusinessListingDto> = emptyList()
)
