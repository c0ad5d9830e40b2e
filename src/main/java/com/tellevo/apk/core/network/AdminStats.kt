/*
 * Holds aggregate counts and money totals decoded with kotlinx.serialization; every field defaults
 * to zero, so JSON missing a key decodes it as zero instead of failing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AdminStats(
    val totalUsers: Int = 0,
    val totalFreelancers: Int = 0,
    val totalClients: Int = 0,
    val totalGigs: Int = 0,
    val totalJobs: Int = 0,
    val totalTransactions: Int = 0,
    val totalRevenue: Double = 0.0,
    val escrowBalance: Double = 0.0,
    val pendingDisputes: Int = 0
)
