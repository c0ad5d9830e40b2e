/*
 * Serializable wrapper whose analytics field falls back to FinancialAnalytics() when the key is
 * missing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class FinancialResponse(
    val analytics: FinancialAnalytics = FinancialAnalytics(),
)
