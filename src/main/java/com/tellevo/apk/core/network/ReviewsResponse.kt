/*
 * Wraps a deserialized list of reviews; an absent reviews field yields an empty list rather than a
 * failure.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ReviewsResponse(val reviews: List<ReviewDto> = emptyList())
