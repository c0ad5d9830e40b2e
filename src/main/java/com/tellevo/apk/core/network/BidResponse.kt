/*
 * Serializable wrapper holding one bid, which falls back to BidDto() when the field is missing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BidResponse(val bid: BidDto = BidDto())
