/*
 * Models a serializable dashboard reply that carries only its stats.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * The default lets decoding succeed when stats is absent.
 */
@Serializable
data class DashboardResponse(
    val stats: DashboardStats = DashboardStats()
)
