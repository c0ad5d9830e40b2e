package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * One month of the admin candlestick chart.
 */
@Serializable
data class OhlcPoint(
    val month: String = "",
    val open: Double = 0.0,
    val high: Double = 0.0,
    val low: Double = 0.0,
    val close: Double = 0.0,
)
