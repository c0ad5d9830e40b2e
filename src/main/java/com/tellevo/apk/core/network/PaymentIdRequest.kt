/*
 * Serializable request holding a job identifier and an optional reason.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PaymentIdRequest(
    val jobId: String = "",
    val reason: String? = null
)
