/*
 * Serializable wrapper for one listing, which is null when the field is missing or null.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BusinessListingResponse(val listing: BusinessListingDto? = null)
