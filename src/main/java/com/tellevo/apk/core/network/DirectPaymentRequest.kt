/*
 * Serializable payload pairing a gig id with requirements text, both defaulting to empty.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DirectPaymentRequest(
    val gigId: String = "",
    val requirements: String = ""
)
