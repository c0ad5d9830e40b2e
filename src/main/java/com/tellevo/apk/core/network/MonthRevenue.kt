/*
 * Carries one month's revenue, volume and count; any missing key decodes as zero or an empty
 * string.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MonthRevenue(
    val month: String = "",
    val revenue: Double = 0.0,
    val volume: Int = 0,
    val count: Int = 0,
)
