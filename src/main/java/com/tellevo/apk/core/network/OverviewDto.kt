/*
 * Holds summary figures for earnings, jobs, bids and reviews, plus monthly earnings, decoded with
 * kotlinx.serialization.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from the input decode as zero, an empty list or
 * an empty string instead of failing.
 */
@Serializable
data class OverviewDto(
    val totalEarned: Double = 0.0,
    val totalSpent: Double = 0.0,
    val escrowHeld: Double = 0.0,
    val activeGigs: Int = 0,
    val completedJobs: Int = 0,
    val openJobs: Int = 0,
    val inProgressJobs: Int = 0,
    val totalJobs: Int = 0,
    val totalBids: Int = 0,
    val avgBidsPerJob: Double = 0.0,
    val winRate: Double = 0.0,
    val avgRating: Double = 0.0,
    val totalReviews: Int = 0,
    val monthlyEarnings: List<MonthRevenue> = emptyList(),
    val role: String = ""
)
