/*
 * Holds one job with its bids, transactions and deliveries; the defaults let kotlinx.serialization
 * decode a payload that leaves out any of these keys.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class JobResponse(
    val job: JobDto = JobDto(),
    val bids: List<BidDto> = emptyList(),
    val transactions: List<TransactionDto> = emptyList(),
    val deliveries: List<DeliveryDto> = emptyList(),
)
