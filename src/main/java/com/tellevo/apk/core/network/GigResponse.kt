/*
 * Wraps the JSON response's "gig" object, using a default GigDto when that key is absent.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class GigResponse(
    val gig: GigDto = GigDto()
)
