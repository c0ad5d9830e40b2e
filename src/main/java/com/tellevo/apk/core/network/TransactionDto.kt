package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One wallet entry: escrow, release or refund of a job payment.
 */
@Serializable
data class TransactionDto(
    val id: String = "",
    @SerialName("job_id") val jobId: String? = null,
    val type: String = "",
    val amount: Double = 0.0,
    val status: String = "",
    val description: String = "",
    @SerialName("created_at") val createdAt: String? = null,
)
