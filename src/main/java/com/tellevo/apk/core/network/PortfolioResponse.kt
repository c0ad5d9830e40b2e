package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Portfolio items of one user.
 */
@Serializable
data class PortfolioResponse(val portfolio: List<PortfolioCreateRequest> = emptyList())
