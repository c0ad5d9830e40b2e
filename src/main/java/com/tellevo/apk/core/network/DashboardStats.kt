package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * The signed-in user's figures on Home; every field defaults to zero.
 */
@Serializable
data class DashboardStats(
    val activeGigs: Int = 0,
    val openJobs: Int = 0,
    val activeOrders: Int = 0,
    val totalEarned: Double = 0.0,
)
