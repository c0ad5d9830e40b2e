package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * A reply without a transactions key decodes to an empty list.
 */
@Serializable
data class TransactionsResponse(val transactions: List<TransactionDto> = emptyList())
