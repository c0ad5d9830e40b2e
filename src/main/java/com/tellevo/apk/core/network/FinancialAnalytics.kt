/*
 * Carries revenue, growth, user and escrow figures plus monthly revenue and OHLC series as one
 * serializable record.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode as zero or empty lists.
 */
@Serializable
data class FinancialAnalytics(
    val mrr: Double = 0.0,
    val arr: Double = 0.0,
    val growthRate: Double = 0.0,
    val activeUsers: Int = 0,
    val escrowBalance: Double = 0.0,
    val totalRevenue: Double = 0.0,
    val monthlyRevenue: List<MonthRevenue> = emptyList(),
    val monthlyOhlc: List<OhlcPoint> = emptyList()
)
