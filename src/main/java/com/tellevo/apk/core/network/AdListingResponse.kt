/*
 * Serializable wrapper for one ad listing, which is null when the field is absent.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AdListingResponse(
    val listing: AdListingDto? = null,
)
