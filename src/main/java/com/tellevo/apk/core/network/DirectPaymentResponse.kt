/*
 * Serializable payment result whose order and transaction ids read from snake_case keys; absent
 * fields decode to false or empty strings.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DirectPaymentResponse(
    val success: Boolean = false,
    @SerialName("order_id") val orderId: String = "",
    @SerialName("transaction_id") val transactionId: String = "",
    val message: String = ""
)
