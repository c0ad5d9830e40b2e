/*
 * Wraps AdminStats under a "stats" key; if that key is missing, it decodes to an all-zero
 * AdminStats.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AdminStatsResponse(
    val stats: AdminStats = AdminStats()
)
