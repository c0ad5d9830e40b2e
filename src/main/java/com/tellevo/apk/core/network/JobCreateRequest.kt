package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Body of POST jobs; a null deadline is left open.
 */
@Serializable
data class JobCreateRequest(
    val title: String = "",
    val description: String = "",
    val budgetMin: Double = 0.0,
    val budgetMax: Double = 0.0,
    val category: String = "",
    val deadline: String? = null,
    val media: List<String> = emptyList(),
)
