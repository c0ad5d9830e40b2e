package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Receipt response from the backend.
 */
@Serializable
data class ReceiptResponse(
    val success: Boolean = false,
    val receiptId: String = "",
    val status: String = "",
    val riskScore: Int = 0,
    val riskFactors: List<String> = emptyList(),
    val message: String = ""
)
