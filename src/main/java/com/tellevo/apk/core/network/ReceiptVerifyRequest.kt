/*
 * Serializable payload pairing an item type, ID and amount with a receipt photo and reference;
 * every field defaults to empty or zero.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptVerifyRequest(
    val itemType: String = "",
    val itemId: String = "",
    val amount: Double = 0.0,
    val receiptPhoto: String = "",
    val receiptReference: String = "",
)
