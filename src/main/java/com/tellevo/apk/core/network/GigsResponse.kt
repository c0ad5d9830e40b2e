package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * A reply without a gigs key decodes to an empty list.
 */
@Serializable
data class GigsResponse(val gigs: List<GigDto> = emptyList())
