/*
 * Serializable public profile payload; a missing user decodes as null, and missing gigs or reviews
 * decode as empty lists.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PublicUserResponse(
    val user: UserDto? = null,
    val gigs: List<GigDto> = emptyList(),
    val reviews: List<ReviewDto> = emptyList()
)
