/*
 * Serializable bid payload that pairs a numeric amount with proposal text.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Because both properties have defaults, decoding succeeds when either field is absent.
 */
@Serializable
data class BidCreateRequest(
    val amount: Double = 0.0,
    val proposal: String = ""
)
